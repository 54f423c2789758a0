/*
 * Gson body for listing groups, either by category or limited to the user's own groups, depending
 * on the constructor.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class GetGroupsRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("category_id")
    private String categoryId;

    /**
     * A primitive boolean, so it is always serialized. The category constructor sends false.
     */
    @SerializedName("user_groups_only")
    private boolean userGroupsOnly;

    public GetGroupsRequest(String accessToken, Integer categoryId) {
        this.accessToken = accessToken;
        // The Integer id is sent as a string, so 7 becomes "7". A null id throws
        // NullPointerException.
        this.categoryId = categoryId.toString();
    }

    public GetGroupsRequest(String accessToken, boolean userGroupsOnly) {
        this.accessToken = accessToken;
        this.userGroupsOnly = userGroupsOnly;
    }
}
