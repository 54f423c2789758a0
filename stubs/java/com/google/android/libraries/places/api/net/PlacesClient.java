// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Places SDK 1.x-3.x API). The app
// keeps a client and calls nothing on it.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
