/*
 * Gson body for deleting a direct message or conversation. The token comes from the constructor,
 * and the ids come from chainable setters.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class DeleteMessagingRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("user_conversation_id")
    private String userConversationId;

    /**
     * The Java name messageId is serialized under the key "user_message_id".
     */
    @SerializedName("user_message_id")
    private String messageId;

    /**
     * Both ids start null. Any id not set through its setter is omitted by Gson's default
     * serialization.
     */
    public DeleteMessagingRequest(String accessToken) {
        this.accessToken = accessToken;
    }

    public DeleteMessagingRequest setUserConversationId(String userConversationId) {
        this.userConversationId = userConversationId;
        return this;
    }

    public DeleteMessagingRequest setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

}
