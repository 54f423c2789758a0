/*
 * Gson body for fetching the user's profile, holding only the access token.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class GetProfileRequest {

    @SerializedName("access_token")
    private String accessToken;

    public GetProfileRequest(String accessToken) {
        this.accessToken = accessToken;
    }

}
