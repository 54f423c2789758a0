/*
 * Direct-message body built in two steps: the constructor fixes the sender and receiver ids, then
 * one setter makes it a text message or a file message. Each setter clears the field the other one
 * uses. So the last call decides the kind, and content and file are never both set.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class SendMessageRequest {

    @SerializedName("sender_user_id")
    private String senderUserId;

    @SerializedName("receiver_user_id")
    private String receiverUserId;

    @SerializedName("mime_type")
    private String mimeType;
    private String content;
    private String file;

    public SendMessageRequest(String senderUserId, String receiverUserId) {
        this.senderUserId = senderUserId;
        this.receiverUserId = receiverUserId;
    }

    /**
     * Sets content and clears file; the mime type is taken as given, with no check that it names a
     * text type.
     */
    public SendMessageRequest setAsTextMessage(String mimeType, String content) {
        this.mimeType = mimeType;
        this.content = content;
        this.file = null;
        return this;
    }

    /**
     * The argument order differs: file comes first here, while setAsTextMessage takes mimeType
     * first.
     */
    public SendMessageRequest setAsMultimediaMessage(String file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
        this.content = null;
        return this;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public String getMimeType() {
        return mimeType;
    }
}
