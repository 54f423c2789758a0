/*
 * Shows the map screen; onCreate only inflates the activity_map layout.
 */
package com.dalvinor.datingly.ui.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.dalvinor.datingly.R;

public class MapActivity extends AppCompatActivity {
    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }
}
