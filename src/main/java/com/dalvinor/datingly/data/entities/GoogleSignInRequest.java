/*
 * Pairs a Google account id with a token, which Gson serializes under the keys google_id and
 * google_token. There are no getters.
 */
package com.dalvinor.datingly.data.entities;

import com.google.gson.annotations.SerializedName;

public class GoogleSignInRequest {

    @SerializedName("google_id")
    String googleId;
    @SerializedName("google_token")
    String googleToken;

    public GoogleSignInRequest(String googleId, String googleToken) {
        this.googleId = googleId;
        this.googleToken = googleToken;
    }
}
