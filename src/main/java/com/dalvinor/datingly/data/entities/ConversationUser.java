package com.dalvinor.datingly.data.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The other user of a conversation, built by Gson. id is read as a String.
 */
public class ConversationUser {

    private String id;
    private String username;
    @SerializedName("profile_picture")
    private String profilePicture;
    @SerializedName("is_live")
    private boolean isLive;

    public String getId() {
        return id;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getUsername() {
        return username;
    }

    public boolean isLive() {
        return isLive;
    }
}
