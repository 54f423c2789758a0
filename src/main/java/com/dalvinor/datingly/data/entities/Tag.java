/*
 * Models a tag with a name and an optional user-tag flag. It can be filled from JSON by Gson,
 * created locally from a name, or rebuilt from a Parcel. The nullable Boolean flag is packed into
 * one byte so that null survives the parcel round trip.
 */
package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Tag implements Parcelable {

    /*Parcelable*/

    protected Tag(Parcel in) {
        id = in.readString();
        createdDatetime = in.readString();
        updatedDatetime = in.readString();
        name = in.readString();
        // 0 = null, 1 = true, 2 = false
        byte tmpIsUserTag = in.readByte();
        // The ternary yields a Boolean, so null passes through without unboxing. Byte 2 fails the
        // == 1 test and gives false.
        isUserTag = tmpIsUserTag == 0 ? null : tmpIsUserTag == 1;
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    /*Components*/
    private String id;
    @SerializedName("created_datetime")
    private String createdDatetime;
    @SerializedName("updated_datetime")
    private String updatedDatetime;
    private String name;
    @SerializedName("is_user_tag")
    private Boolean isUserTag;

    /*Getters*/

    public String getId() {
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

    public Boolean getUserTag() {
        return isUserTag;
    }


    /*Constructor*/
    public Tag(String name) {
        // Only the name is set. The id, both dates and isUserTag stay null, so writeToParcel
        // writes 0 for the flag.
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createdDatetime);
        dest.writeString(updatedDatetime);
        dest.writeString(name);
        // Checks for null before unboxing, then maps true to 1 and false to 2.
        dest.writeByte((byte) (isUserTag == null ? 0 : isUserTag ? 1 : 2));
    }
}
