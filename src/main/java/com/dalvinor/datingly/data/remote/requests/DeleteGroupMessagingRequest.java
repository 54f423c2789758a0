/*
 * Gson body for deleting a group message, made from the access token plus a group message id set
 * afterwards.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class DeleteGroupMessagingRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("group_message_id")
    private String groupMessageId;

    /**
     * The group message id stays null until setGroupMessageId, which returns this for chaining.
     */
    public DeleteGroupMessagingRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    public DeleteGroupMessagingRequest setGroupMessageId(String groupMessageId) {
        this.groupMessageId = groupMessageId;
        return this;
    }
}
