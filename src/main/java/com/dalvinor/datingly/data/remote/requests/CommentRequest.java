/*
 * Gson body for posting a comment on a post. The constructor fills all three fields, and the
 * chainable setters can replace them later.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class CommentRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("post_id")
    private String postId;

    @SerializedName("description")
    private String description;

    public CommentRequest(String accessToken, String postId, String description) {
        this.accessToken = accessToken;
        this.postId = postId;
        this.description = description;
    }

    /**
     * Each setter returns this, so calls can be chained. Each call overwrites whatever value the
     * constructor set.
     */
    public CommentRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public CommentRequest setPostId(String postId) {
        this.postId = postId;
        return this;
    }

    public CommentRequest setDescription(String description) {
        this.description = description;
        return this;
    }
}
