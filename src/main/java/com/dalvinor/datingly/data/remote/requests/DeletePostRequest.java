/*
 * Gson body naming the post to delete along with the caller's access token. Both fields are
 * package-private.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class DeletePostRequest {

    @SerializedName("access_token")
    String accessToken;

    @SerializedName("post_id")
    String postId;

    public DeletePostRequest(String accessToken, String postId) {
        this.accessToken = accessToken;
        this.postId = postId;
    }

}
