/*
 * Gson body for a match action on the receiving user. The liked value is sent as a string under
 * the key "liked", because it has no SerializedName.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class AddMatchRequest {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("receiving_user_id")
    private String receivingUserId;
    private String liked;

    public AddMatchRequest(String accessToken, String receivingUserId, String liked) {
        this.accessToken = accessToken;
        this.receivingUserId = receivingUserId;
        this.liked = liked;
    }
}
