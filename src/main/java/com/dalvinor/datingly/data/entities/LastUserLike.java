/*
 * Models a liked user with an id, dates, names, a city and a picture. It can be filled from JSON
 * by Gson, built from a User, or rebuilt from a Parcel. Reading and writing follow one fixed field
 * order, with a presence byte ahead of the nullable id. Unlike CreatorUser, it carries no email,
 * location name, coordinates or live flag.
 */
package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LastUserLike implements Parcelable {

    /*Parcelable Constructor*/
    protected LastUserLike(Parcel in) {
        // A 0 byte marks a null id with no int behind it, while 1 means an int follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        createdDatetime = in.readString();
        updatedDatetime = in.readString();
        name = in.readString();
        username = in.readString();
        // The City class loader rebuilds the nested city, which sits between username and
        // profilePicture in both directions.
        city = in.readParcelable(City.class.getClassLoader());
        profilePicture = in.readString();
    }

    public static final Creator<LastUserLike> CREATOR = new Creator<LastUserLike>() {
        @Override
        public LastUserLike createFromParcel(Parcel in) {
            return new LastUserLike(in);
        }

        @Override
        public LastUserLike[] newArray(int size) {
            return new LastUserLike[size];
        }
    };

    /*Components*/
    private Integer id;
    @SerializedName("created_datetime")
    private String createdDatetime;
    @SerializedName("updated_datetime")
    private String updatedDatetime;
    private String name;
    private String username;
    private City city;
    @SerializedName("profile_picture")
    private String profilePicture;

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

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public City getCity() {
        return city;
    }

    public String getProfilePicture() {
        return profilePicture;
    }


    /*Constructor*/
    public LastUserLike(User user) {
        // Takes each value through the User getters, and throws NullPointerException if user is
        // null.
        this.id = user.getId();
        this.createdDatetime = user.getCreatedDatetime();
        this.updatedDatetime = user.getUpdatedDatetime();
        this.name = user.getName();
        this.username = user.getUsername();
        this.city = user.getCity();
        this.profilePicture = user.getProfilePicture();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence must mirror the parcel constructor exactly, so any new field has to be
        // added at the same position in both.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(createdDatetime);
        dest.writeString(updatedDatetime);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeParcelable(city, flags);
        dest.writeString(profilePicture);
    }
}
