package com.dalvinor.datingly.ui.profile;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Test shadow of the device's Geocoder: every Geocoder the app makes answers the one place set
 * with {@link #answer(String)} (Robolectric's own shadow is configured per instance only), none
 * before. While {@link #hold()} is in force, look-ups by coordinates wait for {@link #release()}.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    private static List<Address> addresses = Collections.emptyList();
    private static volatile CountDownLatch held = new CountDownLatch(0);

    /** Every coordinate and every name resolves to this locality (admin area "NY", USA). */
    public static void answer(String locality) {
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setAdminArea("NY");
        address.setCountryName("United States");
        address.setLatitude(40.7128);
        address.setLongitude(-74.006);
        addresses = Collections.singletonList(address);
    }

    public static void hold() {
        held = new CountDownLatch(1);
    }

    public static void release() {
        held.countDown();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        try {
            held.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return addresses;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return addresses;
    }

    @Resetter
    public static void reset() {
        addresses = Collections.emptyList();
        release();
    }
}
