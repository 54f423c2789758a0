/*
 * Holds one conversation entry decoded from JSON: the other participant, the last message, an
 * unread count and two timestamps, each bound to its snake_case key through @SerializedName.
 * Getters return the decoded values unchanged.
 */
package com.dalvinor.datingly.data.remote.responses;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.datingly.data.entities.ConversationUser;
import com.dalvinor.datingly.data.entities.UserLastMessage;

public class ConversationResponse {

    /**
     * Boxed, so a missing key leaves null rather than 0.
     */
    @SerializedName("unread_messages_qty")
    private Integer unreadMessagesQty;

    @SerializedName("user_conversation_id")
    private String userConversationId;

    /**
     * Both datetimes stay as raw strings, with no parsing here.
     */
    @SerializedName("created_datetime")
    private String createdDatetime;

    @SerializedName("updated_datetime")
    private String updatedDatetime;

    @SerializedName("conversation_user")
    private ConversationUser conversationUser;

    @SerializedName("user_last_message")
    private UserLastMessage userLastMessage;

    public Integer getUnreadMessagesQty() {
        return unreadMessagesQty;
    }

    public String getUserConversationId() {
        return userConversationId;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public ConversationUser getConversationUser() {
        return conversationUser;
    }

    public UserLastMessage getUserLastMessage() {
        return userLastMessage;
    }

}
