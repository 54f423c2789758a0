package com.dalvinor.datingly.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's city. The app only carries it along (Gson and Parcel); no field of it is read.
 */
public class City implements Parcelable {

    protected City(Parcel in) {
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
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
