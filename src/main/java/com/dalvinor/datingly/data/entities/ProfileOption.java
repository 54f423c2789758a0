/*
 * Holds one option's id and name and can be parcelled. The id goes into the Parcel behind a
 * presence byte, so a null id comes back as null rather than 0.
 */
package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a profile option list, read by Gson from {"id", "name"}. Local lists use id 0 and
 * the "All" entry uses -1.
 */
public class ProfileOption implements Parcelable {

    private Integer id;
    private String name;

    /**
     * Builds options in code, as opposed to Gson, which fills the fields directly.
     */
    public ProfileOption(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * With id null only the byte 0 was written, so name is read right after it. Otherwise byte 1
     * is followed by the int.
     */
    protected ProfileOption(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
    }

    public static final Creator<ProfileOption> CREATOR = new Creator<ProfileOption>() {
        @Override
        public ProfileOption createFromParcel(Parcel in) {
            return new ProfileOption(in);
        }

        @Override
        public ProfileOption[] newArray(int size) {
            return new ProfileOption[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the order the Parcel constructor reads: presence byte, optional int, then
        // name.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
    }
}
