package com.dalvinor.datingly;

import android.content.Context;

import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterRequest;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.data.remote.services.user.UserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test users made on the backend stand-in through the app's own services, each test its own.
 */
public final class Accounts {

    public static final String PASSWORD = "secret12";
    /** A 1x1 PNG as the data URI that edit_user takes for a profile picture. */
    public static final String PICTURE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private static final AtomicInteger COUNT = new AtomicInteger();

    private Accounts() {
    }

    /** A new account with only what sign up gives: its profile is incomplete. */
    public static User register(String name) {
        Host.startBackend();
        String username = name.toLowerCase() + COUNT.incrementAndGet() + "_" + System.nanoTime() % 100000;
        return new User(AuthService.getClient()
                .register(new RegisterRequest(name, username, username + "@test.local", PASSWORD, "1990-2-5"))
                .blockingGet());
    }

    /** A phone-verified account with a complete profile (User.isNewUser false). */
    public static User complete(String name) {
        User user = register(name);
        EditUserRequest request = new EditUserRequest(user.getAccessToken())
                .setLatitude("40.7128").setLongitude("-74.006").setLocationName("New York")
                .setAboutYou("I like long walks and good coffee")
                .setGender("1").setRelationshipStatus("7").setSexualOrientation("20").setEthnicity("32")
                .setNationality("42").setMyKinkiSide(new ArrayList<>(Arrays.asList(27)))
                .setLanguage(Arrays.asList(91)).setGenderSeekingFor(Arrays.asList(2))
                .setSexualOrientationSeekingFor(Arrays.asList(20)).setKinkSideSeekingFor(Arrays.asList(27))
                .setEthnicitySeekingFor(Arrays.asList(32)).setProfilePicture(PICTURE).setPhoneVerified(true);
        return new User(UserService.getClient().editUser(request).blockingGet());
    }

    /** Stores the user as a login does. */
    public static User signIn(Context context, User user) {
        SharedPreferencesManager.setUser(context, user);
        return user;
    }
}
