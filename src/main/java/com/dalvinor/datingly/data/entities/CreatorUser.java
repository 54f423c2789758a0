/*
 * Models a user that Gson maps from JSON and that can pass between Android components through a
 * Parcel. The parcel constructor must read fields in exactly the order writeToParcel writes them.
 * Each nullable number is preceded by a presence byte, and the boolean travels as a single byte.
 * getDistance combines the stored coordinates with another coordinate pair and returns the
 * distance in miles as text.
 */
package com.dalvinor.datingly.data.entities;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreatorUser implements Parcelable {

    /*Parcelable Constructor*/
    protected CreatorUser(Parcel in) {
        // A 0 byte means the id was null and no int follows. Any other value means an int follows,
        // which matches writeToParcel.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        createdDatetime = in.readString();
        updatedDatetime = in.readString();
        name = in.readString();
        username = in.readString();
        email = in.readString();
        // The City class loader is used to rebuild the nested parcelable. In both the read and the
        // write order, the city sits between email and locationName.
        city = in.readParcelable(City.class.getClassLoader());
        locationName = in.readString();
        profilePicture = in.readString();
        if (in.readByte() == 0) {
            latitude = null;
        } else {
            latitude = in.readFloat();
        }
        if (in.readByte() == 0) {
            longitude = null;
        } else {
            longitude = in.readFloat();
        }
        // Any nonzero byte reads as true, and writeToParcel emits only 1 or 0.
        isLive = in.readByte() != 0;
    }

    public static final Creator<CreatorUser> CREATOR = new Creator<CreatorUser>() {
        @Override
        public CreatorUser createFromParcel(Parcel in) {
            return new CreatorUser(in);
        }

        @Override
        public CreatorUser[] newArray(int size) {
            return new CreatorUser[size];
        }
    };

    /**
     * Sets only the username. Every other field stays null, and isLive stays false.
     */
    public CreatorUser(String username) {
        this.username = username;
    }

    /*Components*/
    private Integer id;
    /**
     * Each annotated field takes its value from the snake_case JSON key given. Unannotated fields
     * use the field name as their key.
     */
    @SerializedName("created_datetime")
    private String createdDatetime;
    @SerializedName("updated_datetime")
    private String updatedDatetime;
    private String name;
    private String username;
    private String email;
    private City city;
    @SerializedName("location_name")
    private String locationName;
    @SerializedName("profile_picture")
    private String profilePicture;
    private Float latitude;
    private Float longitude;
    @SerializedName("is_live")
    private boolean isLive;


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

    public String getEmail() {

        return email;
    }

    public boolean isLive() {
        return isLive;
    }

    public City getCity(){return city;}

    public String getProfilePicture() {

        return profilePicture;
    }

    /**
     * Returns the locationName text, not a coordinate pair. The numeric position is held in
     * latitude and longitude.
     */
    public String getLocation() {
        return locationName;
    }

    public Float getLatitude() {

        return latitude;
    }

    public Float getLongitude() {

        return longitude;
    }

    /**
     * Calculates the distance in MILES between this user's location
     * and the given location.
     *
     * @param latitudeTo   latitude of me
     * @param longitudeTo longitude of me
     * @return Distance in MILES between this location and destination location
     */
    public String getDistance(Float latitudeTo, Float longitudeTo) {
        // Returns null instead of a string when either side lacks a coordinate, so callers must
        // handle a null distance.
        if (latitudeTo == null || longitudeTo == null || latitude == null || longitude == null) {
            return null;
        }

        Location locationA = new Location("");
        locationA.setLatitude(this.latitude);
        locationA.setLongitude(this.longitude);
        Location locationB = new Location("");
        locationB.setLatitude(latitudeTo);
        locationB.setLongitude(longitudeTo);
        // distanceTo yields meters, and multiplying by 0.000621371 turns meters into miles. For
        // example, 1609.344 m becomes about 1.00.
        double distance = locationA.distanceTo(locationB) * 0.000621371;
        // Formats to two decimals using the default locale, so some locales print a comma, such as
        // 1,00.
        return String.format("%.2f", distance);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte is written before the nullable id so the reader can restore null. The
        // same pattern is used for latitude and longitude further down.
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
        dest.writeString(email);
        dest.writeParcelable(city, flags);
        dest.writeString(locationName);
        dest.writeString(profilePicture);
        if (latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(longitude);
        }
        dest.writeByte((byte) (isLive ? 1 : 0));
    }
}
