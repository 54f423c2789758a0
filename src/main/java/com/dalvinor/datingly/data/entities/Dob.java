/*
 * Implements Parcelable with no state. The parcel constructor reads nothing and writeToParcel
 * writes nothing, so a parcel round trip yields a new, empty instance and uses no parcel bytes.
 */
package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Dob implements Parcelable {

    /*Parcelable*/

    protected Dob(Parcel in) {
    }

    public static final Creator<Dob> CREATOR = new Creator<Dob>() {
        @Override
        public Dob createFromParcel(Parcel in) {
            return new Dob(in);
        }

        @Override
        public Dob[] newArray(int size) {
            return new Dob[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
