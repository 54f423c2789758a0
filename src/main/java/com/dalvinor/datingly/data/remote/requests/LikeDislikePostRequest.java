/*
 * Pairs an access token with a post id; nothing in the body marks it as a like or a dislike.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class LikeDislikePostRequest {

    @SerializedName("access_token")
    String accessToken;
    @SerializedName("post_id")
    String postId;

    public LikeDislikePostRequest(String accessToken, String postId) {
        this.accessToken = accessToken;
        this.postId = postId;
    }
}
