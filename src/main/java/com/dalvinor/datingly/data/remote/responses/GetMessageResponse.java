/*
 * Holds one message record from JSON: its id, read flag, two timestamps and a nested Message
 * object. The Message object maps from the key message by its field name.
 */
package com.dalvinor.datingly.data.remote.responses;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.datingly.data.entities.Message;

public class GetMessageResponse {

    @SerializedName("user_message_id")
    private Integer userMessageId;

    @SerializedName("updated_datetime")
    private String updatedDatetime;

    @SerializedName("created_datetime")
    private String createdDatetime;

    @SerializedName("is_read")
    private Boolean isRead;

    private Message message;

    public Integer getUserMessageId() {
        return userMessageId;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    /**
     * Returns the boxed Boolean, so null reaches callers when is_read is missing.
     */
    public Boolean isRead() {
        return isRead;
    }

    public Message getMessage() {
        return message;
    }
}
