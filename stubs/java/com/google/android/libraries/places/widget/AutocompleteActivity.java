// Stand-in for com.google.android.libraries.places.widget.AutocompleteActivity (Places SDK 1.x-3.x API).
// No place search is rebuilt: started on its own it closes at once with RESULT_CANCELED. A chosen place
// reaches the caller as a result intent that a test hands back (see Autocomplete).
// Needs a manifest entry.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
