// Stand-in for com.facebook.FacebookActivity (Facebook Android SDK 4.x), the login screen. Nothing is
// asked: the one local test account signs in at once (RESULT_OK). Tests may instead hand back
// RESULT_OK or RESULT_CANCELED themselves. Needs a manifest entry.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
