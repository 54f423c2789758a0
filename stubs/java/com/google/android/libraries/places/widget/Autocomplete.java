// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Places SDK 1.x-3.x API). The
// search screen is AutocompleteActivity; its result intent carries the chosen place or the error:
//   RESULT_OK:    extra "place"  (Parcelable api.model.Place), e.g. new Place(new LatLng(lat, lng));
//   RESULT_ERROR: extra "status" (com.google.android.gms.common.api.Status).
// Tests hand such an intent back as the activity result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private static final String EXTRA_PLACE = "place";
    private static final String EXTRA_STATUS = "status";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    /**
     * Mode and fields do not change the stand-in's search screen.
     */
    public static class IntentBuilder {

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
