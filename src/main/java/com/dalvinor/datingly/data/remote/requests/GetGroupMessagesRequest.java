/*
 * Gson body for fetching a group's messages, with an optional page set either in the constructor
 * or through a chainable setter.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class GetGroupMessagesRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("group_id")
    private Integer groupId;

    private Integer page;

    /**
     * The page stays null here and is left out of the JSON unless setPage is called.
     */
    public GetGroupMessagesRequest(String accessToken, Integer groupId) {
        this.accessToken = accessToken;
        this.groupId = groupId;
    }

    public GetGroupMessagesRequest(String accessToken, Integer groupId, Integer page) {
        this.accessToken = accessToken;
        this.groupId = groupId;
        this.page = page;
    }

    /**
     * Overwrites any page given to the constructor and returns this for chaining.
     */
    public GetGroupMessagesRequest setPage(Integer page) {
        this.page = page;
        return this;
    }
}
