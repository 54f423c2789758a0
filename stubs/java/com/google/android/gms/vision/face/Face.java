// Stand-in for com.google.android.gms.vision.face.Face (Mobile Vision, not rebuilt): a found face. The
// app only counts them.
package com.google.android.gms.vision.face;

public class Face {
    Face() {
    }
}
