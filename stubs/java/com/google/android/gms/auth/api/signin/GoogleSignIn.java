// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, not rebuilt;
// GoogleSignInOptions and GoogleSignInAccount come from the real play-services-base). One local test
// account signs in: its email is the system property "datingly.google.email" (default
// "google.tester@example.com"). The sign-in screen is GoogleSignInActivity; a result with no intent
// (a cancel) fails with ApiException(CANCELED).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        String email = System.getProperty("datingly.google.email", "google.tester@example.com");
        // The account constructor of play-services-base 16.0.1 (same package): version, id, id token,
        // email, display name, photo, server auth code, expiry, obfuscated id, scopes, given and
        // family name.
        return Tasks.forResult(new GoogleSignInAccount(3, null, null, email, null, null, null, 0L,
                email, new ArrayList<Scope>(), null, null));
    }
}
