/*
 * Holds two unread counters decoded from JSON, which callers can lower locally one at a time.
 */
package com.dalvinor.datingly.data.remote.responses;

import com.google.gson.annotations.SerializedName;

public class NotificationsQtyResponse {

    @SerializedName("messenger_unread_messages")
    int messengerUnreadMessages;

    @SerializedName("groups_unread_messages")
    int groupsUnreadMessages;

    public int getMessengerUnreadMessages() {
        return messengerUnreadMessages;
    }

    public int getGroupsUnreadMessages() {
        return groupsUnreadMessages;
    }

    /**
     * No lower bound is checked, so a call at 0 leaves -1; decreaseGroupUM behaves the same way.
     */
    public void decreaseMessengerUM() {
        messengerUnreadMessages--;
    }

    public void decreaseGroupUM() {
        groupsUnreadMessages--;
    }
}
