// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth, not
// rebuilt): its sign-in intent opens GoogleSignInActivity (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, GoogleSignInActivity.class);
    }
}
