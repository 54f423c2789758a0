// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Places SDK
// 1.x-3.x API).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
