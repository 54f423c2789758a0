/*
 * Gson body for listing conversations, with an optional page number.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class GetConversationRequest {

    @SerializedName("access_token")
    String accessToken;
    Integer page;

    /**
     * The page stays null and is omitted, so this form sends only the token.
     */
    public GetConversationRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    public GetConversationRequest(String accessToken, Integer page) {
        this.accessToken = accessToken;
        this.page = page;
    }
}
