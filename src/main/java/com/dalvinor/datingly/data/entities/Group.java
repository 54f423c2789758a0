/*
 * Models a chat group that Gson reads from JSON and that can pass through a Parcel. The parcel
 * constructor and writeToParcel share one field order, with a presence byte before each nullable
 * Integer and a 0/1 byte for each boolean. getUnreadMessagesQty hides a missing count behind zero,
 * and setJoined returns the instance so calls can be chained.
 */
package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Group implements Parcelable {

/*Parcelable*/

    protected Group(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        createdDatetime = in.readString();
        updatedDatetime = in.readString();
        name = in.readString();
        isJoined = in.readByte() != 0;
        // joinedQty and unreadMessagesQty follow the same presence-byte rule as id, so this byte
        // layout must stay in step with writeToParcel.
        if (in.readByte() == 0) {
            joinedQty = null;
        } else {
            joinedQty = in.readInt();
        }
        hide = in.readByte() != 0;
        if (in.readByte() == 0) {
            unreadMessagesQty = null;
        } else {
            unreadMessagesQty = in.readInt();
        }
        last24Hs = in.readByte() != 0;
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /*Components*/
    private Integer id;
    @SerializedName("created_datetime")
    private String createdDatetime;
    @SerializedName("updated_datetime")
    private String updatedDatetime;
    private String name;
    @SerializedName("is_joined")
    private boolean isJoined;
    @SerializedName("joined_qty")
    private Integer joinedQty;
    /**
     * Without an annotation, this field maps from the JSON key hide.
     */
    private boolean hide;
    /**
     * The JSON key messages_qty fills the unread count field.
     */
    @SerializedName("messages_qty")
    private Integer unreadMessagesQty;
    @SerializedName("last_24_hs")
    private boolean last24Hs;

    /*Getters*/

    public boolean isLast24Hs() {
        return last24Hs;
    }

    public void setLast24Hs(boolean last24Hs) {
        this.last24Hs = last24Hs;
    }

    public Integer getId() {

        return id;
    }

    public String getCreatedDatetime() {

        return createdDatetime;
    }

    public String getUpdatedDatetime() {

        return updatedDatetime;
    }

    public String getName() {

        return name;
    }

    public boolean isJoined() {

        return isJoined;
    }

    public Integer getJoinedQty() {

        return joinedQty;
    }

    public boolean isHide() {

        return hide;
    }

    public Integer getUnreadMessagesQty() {
        // A missing count reads as 0, so callers can unbox the result without a null check, while
        // the stored field stays null.
        return unreadMessagesQty == null ? 0 : unreadMessagesQty;
    }

    /*Setters*/

    public Group setJoined(boolean joined) {
        // Returns this so the call can be chained, for example passing group.setJoined(true)
        // straight into another call.
        isJoined = joined;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the parcel constructor field by field.
        // Swapping two lines would shift every later read.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(createdDatetime);
        dest.writeString(updatedDatetime);
        dest.writeString(name);
        dest.writeByte((byte) (isJoined ? 1 : 0));
        if (joinedQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(joinedQty);
        }
        dest.writeByte((byte) (hide ? 1 : 0));
        if (unreadMessagesQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(unreadMessagesQty);
        }
        dest.writeByte((byte) (last24Hs ? 1 : 0));
    }
}
