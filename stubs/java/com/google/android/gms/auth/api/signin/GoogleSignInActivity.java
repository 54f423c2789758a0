// Stand-in for the Google sign-in screen of play-services-auth. Nothing is asked: the one local test
// account signs in at once (RESULT_OK with an empty result intent; see GoogleSignIn). Tests may instead
// hand back a result themselves. Needs a manifest entry.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
