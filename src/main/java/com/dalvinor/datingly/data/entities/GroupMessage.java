package com.dalvinor.datingly.data.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson. The field updated_datetime keeps its snake_case Java name.
 */
public class GroupMessage {
    private String id;
    @SerializedName("created_datetime")
    String createdDatetime;

    @SerializedName("updated_datetime")
    private String updated_datetime;

    private String content;
    @SerializedName("sending_user")
    private CreatorUser sendingUser;
    @SerializedName("mime_type")
    private String mimeType;
    @SerializedName("media_url")
    private String mediaUrl;
    @SerializedName("media_preview_url")
    private String mediaPreviewUrl;


    /*Getters*/
    public String getId() {

        return id;
    }

    /**
     * Returns the local "MM/dd/yyyy - hh:mm a" form, not the raw server value. It is empty if the
     * raw value is absent or does not parse as "yyyy-MM-dd HH:mm".
     */
    public String getCreatedDatetime() {
        return createdDatetime == null ? "" : Message.convertFormatMessage(createdDatetime);
    }

    public String getUpdated_datetime() {
        return updated_datetime;
    }

    public String getContent() {
        return content;
    }

    public CreatorUser getSendingUser() {
        return sendingUser;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaPreviewUrl() {
        return mediaPreviewUrl;
    }
}
