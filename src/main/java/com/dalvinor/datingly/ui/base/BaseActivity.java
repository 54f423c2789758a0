/*
 * Base for the app's activities: each subclass is locked to portrait on creation and gets a helper
 * for disabling views.
 */
package com.dalvinor.datingly.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Disables the view and dims it to 70% opacity.
     */
    protected void disabledButton(View button) {
        button.setEnabled(false);
        button.setAlpha(0.7f);
    }


}
