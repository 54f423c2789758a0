/*
 * Gson body for deleting the account, holding only the access token.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class DeleteUserRequest {

    @SerializedName("access_token")
    private String accessToken;

    public DeleteUserRequest(String accessToken) {
        this.accessToken = accessToken;
    }

}
