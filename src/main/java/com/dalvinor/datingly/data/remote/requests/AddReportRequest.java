/*
 * Gson body shared by two actions against another user, reporting and blocking, each built by its
 * own static factory.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class AddReportRequest {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("receiving_user_id")
    private String receivingUserId;
    private String description;
    private String category;
    private Boolean block;

    /**
     * The block flag stays null, so Gson's default null skipping keeps it out of a report body.
     */
    public static AddReportRequest report(String accessToken, String receivingUserId, String category, String description) {

        AddReportRequest addReportRequest = new AddReportRequest();
        addReportRequest.accessToken = accessToken;
        addReportRequest.receivingUserId = receivingUserId;
        addReportRequest.description = description;
        addReportRequest.category = category;

        return addReportRequest;
    }

    /**
     * Description and category stay null, so a block body sends only the token, the receiving user
     * and the flag.
     */
    public static AddReportRequest block(String accessToken, String receivingUserId, Boolean block) {

        AddReportRequest addReportRequest = new AddReportRequest();
        addReportRequest.accessToken = accessToken;
        addReportRequest.receivingUserId = receivingUserId;
        addReportRequest.block = block;

        return addReportRequest;
    }
}
