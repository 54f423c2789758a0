/*
 * Models a comment together with its author, filled from JSON by Gson or rebuilt from a Parcel.
 * The parcel constructor reads the id, the dates, the description and the nested CreatorUser in
 * the same order writeToParcel writes them. Two further constructors build either an empty comment
 * or a local one from text and an author name.
 */
package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LastComment implements Parcelable {

    public LastComment(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        createdDatetime = in.readString();
        updatedDatetime = in.readString();
        description = in.readString();
        // The CreatorUser class loader lets the nested author be rebuilt through
        // CreatorUser.CREATOR.
        user = in.readParcelable(CreatorUser.class.getClassLoader());
    }

    public static final Creator<LastComment> CREATOR = new Creator<LastComment>() {
        @Override
        public LastComment createFromParcel(Parcel in) {
            return new LastComment(in);
        }

        @Override
        public LastComment[] newArray(int size) {
            return new LastComment[size];
        }
    };

    /*Components*/
    private Integer id;
    @SerializedName("created_datetime")
    private String createdDatetime;
    @SerializedName("updated_datetime")
    private String updatedDatetime;
    private String description;
    @SerializedName("user")
    private CreatorUser user;


    /*Getters*/

    public Integer getId() {
        return id;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public String getDescription() {
        return description;
    }

    public CreatorUser getUser() {
        return user;
    }

    public LastComment() {

    }

    /**
     * Builds a comment that has only a description and an author holding just a username. The id
     * and both dates stay null, so writeToParcel writes a 0 presence byte for the id.
     */
    public LastComment(String text, String name) {
        description = text;
        user = new CreatorUser(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(createdDatetime);
        dest.writeString(updatedDatetime);
        dest.writeString(description);
        // The author is written last, which matches the last read in the parcel constructor.
        dest.writeParcelable(user, flags);
    }
}
