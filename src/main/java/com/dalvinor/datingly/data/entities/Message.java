/*
 * Models a chat message that can be built from a message response, from a GroupMessage, from JSON
 * by Gson, or from a Parcel. Creation times are kept as raw "yyyy-MM-dd HH:mm" strings and are
 * read as UTC. They become local display text only when getInfo or convertFormatMessage runs. The
 * parcel constructor and writeToParcel share one field order, with a presence byte ahead of the
 * nullable conversationId.
 */
package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.datingly.data.remote.responses.GetMessageResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Message implements Parcelable {

    private String id;
    @SerializedName("conversation_id")
    private Integer conversationId;
    @SerializedName("sender_user")
    private CreatorUser senderUser;
    @SerializedName("receiving_user")
    private CreatorUser receivingUser;
    private String content;
    @SerializedName("mime_type")
    private String mimeType;
    @SerializedName("media_url")
    private String mediaUrl;
    @SerializedName("media_preview_url")
    private String mediaPreviewUrl;
    @SerializedName("updated_datetime")
    private String updatedDatetime;
    @SerializedName("created_datetime")
    private String createdDatetime;

    /*Constructors*/

    public Message(GetMessageResponse item) {
        // Every field except the creation time comes from the nested message. createdDatetime is
        // taken from the response item itself, and updatedDatetime is left null.
        this.id = item.getMessage().id;
        this.conversationId = item.getMessage().conversationId;
        this.senderUser = item.getMessage().senderUser;
        this.receivingUser = item.getMessage().receivingUser;
        this.content = item.getMessage().content;
        this.mimeType = item.getMessage().mimeType;
        this.mediaUrl = item.getMessage().mediaUrl;
        this.mediaPreviewUrl = item.getMessage().mediaPreviewUrl;
        this.createdDatetime = item.getCreatedDatetime();
    }

    /**
     * createdDatetime takes the raw server value, not GroupMessage.getCreatedDatetime, which is
     * already in the local display format.
     */
    public Message(GroupMessage item) {
        this.id = item.getId();
        // A group message has no conversation id or receiving user here, so both are null and the
        // parcel gets a 0 presence byte for conversationId. updatedDatetime also stays null.
        this.conversationId = null;
        this.senderUser = item.getSendingUser();
        this.receivingUser = null;
        this.content = item.getContent();
        this.mimeType = item.getMimeType();
        this.mediaUrl = item.getMediaUrl();
        this.mediaPreviewUrl = item.getMediaPreviewUrl();
        this.createdDatetime = item.createdDatetime;
    }

    /*Getters*/

    public String getId() {

        return id;
    }

    public Integer getConversationId() {

        return conversationId;
    }

    public CreatorUser getSenderUser() {

        return senderUser;
    }

    public CreatorUser getReceivingUser() {

        return receivingUser;
    }

    public String getContent() {

        return content;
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

    public String getUpdatedDatetime() {

        return updatedDatetime;
    }

    public String getCreatedDatetime() {

        return createdDatetime;
    }

    //CUSTOM METHODS
    public String getInfo() {
        if (createdDatetime == null)
            return "";
        // createdDatetime is known to be non-null at this point, which convertFormatMessage needs,
        // because a null input throws from parse instead of being caught.
        return convertFormatMessage(createdDatetime);
    }

    /**
     * Converts a UTC "yyyy-MM-dd HH:mm" date into the local "MM/dd/yyyy - hh:mm a" format.
     * Returns an empty string if the date can't be parsed.
     */
    public static String convertFormatMessage(String createdDate) {
        // New formatters are created on each call, so no SimpleDateFormat instance is shared
        // across threads.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The stored value is read as UTC, and the output is shifted into the device's default
        // zone. For example, on a device at UTC+2, 13:05 UTC becomes 03:05 PM.
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date myDate;
        String created = "";
        try {
            // parse(String) may stop before the end of the text, so a value with trailing seconds
            // still parses. Lenient parsing also rolls out-of-range fields over instead of
            // failing.
            myDate = parser.parse(createdDate);
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy - hh:mm a");
            formatter.setTimeZone(TimeZone.getDefault());
            created = formatter.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return created;
    }

    /*Parcelable*/
    @Override
    public int describeContents() {
        return 0;
    }

    protected Message(Parcel in) {
        id = in.readString();
        if (in.readByte() == 0) {
            conversationId = null;
        } else {
            conversationId = in.readInt();
        }
        // Both nested users are read with the CreatorUser class loader. Either one may be null,
        // and writeParcelable and readParcelable carry that null through.
        senderUser = in.readParcelable(CreatorUser.class.getClassLoader());
        receivingUser = in.readParcelable(CreatorUser.class.getClassLoader());
        content = in.readString();
        mimeType = in.readString();
        mediaUrl = in.readString();
        mediaPreviewUrl = in.readString();
        updatedDatetime = in.readString();
        createdDatetime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        if (conversationId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(conversationId);
        }
        dest.writeParcelable(senderUser, flags);
        dest.writeParcelable(receivingUser, flags);
        dest.writeString(content);
        dest.writeString(mimeType);
        dest.writeString(mediaUrl);
        dest.writeString(mediaPreviewUrl);
        dest.writeString(updatedDatetime);
        dest.writeString(createdDatetime);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
