/*
 * Reads the conversation id returned after sending, typed Integer here but String in
 * ConversationResponse.
 */
package com.dalvinor.datingly.data.remote.responses;

import com.google.gson.annotations.SerializedName;

public class SendMessageResponse {

    @SerializedName("user_conversation_id")
    private Integer userConversationId;

    public Integer getUserConversationId() {
        return userConversationId;
    }
}
