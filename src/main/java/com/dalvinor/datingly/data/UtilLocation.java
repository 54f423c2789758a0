/*
 * Reverse-geocodes coordinates into an Address through RxLocation and turns an Address into short
 * or full display text. getAddress completes without emitting when either coordinate is null, and
 * both formatters return null for a null address.
 */
package com.dalvinor.datingly.data;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import com.patloew.rxlocation.RxLocation;

import io.reactivex.Observable;

public class UtilLocation {

    public static Observable<Address> getAddress(@Nullable Float latitude, @Nullable Float longitude, Context context){
        if (latitude != null && longitude != null){
            // The reverse geocoding lookup yields at most one address, so the observable emits
            // zero or one item.
            return new RxLocation(context).geocoding().fromLocation(latitude, longitude).toObservable();
        }
        return Observable.empty();
    }

    public static String getFormatAddress(Address address){
        if (address == null) return null;
        
        // The short form is the administrative area alone, which may itself be null.
        return address.getAdminArea() ;
    }

    public static String getFullAddress(Address address){
        if (address == null) return null;

        // Example: locality "Springfield", admin area "IL" and postal code "12345" give
        // "Springfield, IL (12345)".
        String postalCode = address.getPostalCode() != null ? "(" + address.getPostalCode() + ")" : null;
        String locality = address.getLocality();
        String adminArea = address.getAdminArea();
        if (locality != null){
            return locality + ", "
                    + adminArea
                    + (postalCode != null ? " " + postalCode : "");
        }else {
            // Without a locality, the country replaces it, and a missing admin area or country is
            // concatenated as the text "null".
            return address.getAdminArea() + ", " + address.getCountryName()
                    + (postalCode != null ? " " + postalCode : "");
        }
    }
}
