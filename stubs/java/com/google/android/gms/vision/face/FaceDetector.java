// Stand-in for com.google.android.gms.vision.face.FaceDetector (Mobile Vision, not rebuilt). The picture
// is not looked at: the detector finds as many faces as the system property "datingly.vision.faces"
// says (default 0, no face).
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {

    private FaceDetector() {
    }

    public SparseArray<Face> detect(Frame frame) {
        int count = Integer.getInteger("datingly.vision.faces", 0);
        SparseArray<Face> faces = new SparseArray<>();
        for (int i = 0; i < count; i++) {
            faces.put(i, new Face());
        }
        return faces;
    }

    public void release() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
