/*
 * Holds one user together with a location string, a distance and an int image value, all set in
 * the constructor and exposed through read-only getters.
 */
package com.dalvinor.datingly.adapters;

import com.dalvinor.datingly.data.entities.User;

public class Stumble {
    private User user;
    private String locationNow;
    private float distance;
    private int image;

    public Stumble(User user, String locationNow, float distance, int image) {
        this.user = user;
        this.locationNow = locationNow;
        this.distance = distance;
        this.image = image;
    }

    public int getImage() {
        return image;
    }

    public User getUser() {
        return user;
    }

    public String getLocationNow() {
        return locationNow;
    }

    public float getDistance() {
        return distance;
    }
}
