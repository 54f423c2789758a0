/*
 * Gson body for loading messages with one user, with a page set through a chainable setter.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class GetMessageRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("conversation_user_id")
    private String conversationUserId;

    /**
     * Null until setPage runs, so a first request carries no page key.
     */
    private Integer page;

    public GetMessageRequest(String accessToken, String conversationUserId) {
        this.accessToken = accessToken;
        this.conversationUserId = conversationUserId;
    }

    public GetMessageRequest setPage(Integer page) {
        this.page = page;
        return this;
    }
}
