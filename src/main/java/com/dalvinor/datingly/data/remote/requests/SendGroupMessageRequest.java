/*
 * Posts text content to a group, keyed by group id and access token. The content can be given in
 * the constructor or added later through the chained setContent.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class SendGroupMessageRequest   {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("group_id")
    private Integer groupId;
    private String content;

    public SendGroupMessageRequest(String accessToken, Integer groupId, String content) {
        this.accessToken = accessToken;
        this.groupId = groupId;
        this.content = content;
    }

    /**
     * Starts with content null, so unless setContent is called the content key is left out under
     * Gson's default settings.
     */
    public SendGroupMessageRequest(String accessToken, Integer groupId) {
        this.accessToken = accessToken;
        this.groupId = groupId;
        this.content = null;
    }

    /**
     * Returns this so the content can be attached in the same expression that builds the request.
     */
    public SendGroupMessageRequest setContent(String content) {
        this.content = content;
        return this;
    }
}
