/*
 * Holds a Message plus its own id, dates and read flag, as Gson maps them from snake_case JSON
 * keys. It offers getters only and is not Parcelable.
 */
package com.dalvinor.datingly.data.entities;

import com.google.gson.annotations.SerializedName;

public class UserLastMessage {

    @SerializedName("user_message_id")
    private Integer userMessageId;
    @SerializedName("updated_datetime")
    private String updatedDatetime;
    @SerializedName("created_datetime")
    private String createdDatetime;
    /**
     * If the is_read key is missing, the primitive stays false.
     */
    @SerializedName("is_read")
    private boolean isRead;
    private Message message;






    /*Getters*/

    public Integer getUserMessageId() {

        return userMessageId;
    }

    public String getUpdatedDatetime() {

        return updatedDatetime;
    }

    public String getCreatedDatetime() {

        return createdDatetime;
    }

    public boolean isRead() {

        return isRead;
    }

    public Message getMessage() {

        return message;
    }

}
