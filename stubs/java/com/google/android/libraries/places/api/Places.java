// Stand-in for com.google.android.libraries.places.api.Places (Places SDK 1.x-3.x API; the served 6.x has
// another API). No Places server is reached: a chosen place comes back in the result intent of
// AutocompleteActivity (see Autocomplete). The API key is not checked.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
        };
    }
}
