/*
 * Flattens a ConversationResponse into the values one conversation row shows: the other user's id,
 * picture, username and live state, the last message text with its date converted by
 * Message.convertFormatMessage, and the unread count. Every field is read once in the constructor,
 * and only getters follow.
 */
package com.dalvinor.datingly.adapters;

import com.dalvinor.datingly.data.entities.Message;
import com.dalvinor.datingly.data.remote.responses.ConversationResponse;

public class Messenger {
    private String userId;
    private String conversationUserId;
    private String image;
    private String username;
    private String message;
    private String date;
    private boolean isLive;
    private Integer unreadMessagesQty;

    public Messenger(ConversationResponse conversation) {
        this.userId = conversation.getConversationUser().getId();
        // The row keeps two ids: the conversation user's own id above, and the conversation's
        // user-conversation id here.
        this.conversationUserId = conversation.getUserConversationId();
        this.image = conversation.getConversationUser().getProfilePicture();
        this.username = conversation.getConversationUser().getUsername();
        this.message = conversation.getUserLastMessage().getMessage().getContent();
        this.date = Message.convertFormatMessage(conversation.getUserLastMessage().getCreatedDatetime());
        this.isLive = conversation.getConversationUser().isLive();
        this.unreadMessagesQty = conversation.getUnreadMessagesQty();
    }

    public String getUserId() {
        return userId;
    }

    public String getConversationUserId() {
        return conversationUserId;
    }

    public String getImage() {
        return image;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getDate() {
        return date;
    }

    public Integer getUnreadMessagesQty() {
        // A missing unread count is reported as 0, so callers can show or compare it without a
        // null check.
        return unreadMessagesQty == null ? 0 : unreadMessagesQty;
    }
}
