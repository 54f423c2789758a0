/*
 * Callback that receives a loaded bitmap with a tag naming its source. The constants are the tags
 * passed as where.
 */
package com.dalvinor.datingly.utils;

import android.graphics.Bitmap;

public interface PhotoLoader {

    public static final String FOR_RECOGNITION_FACE = "forRecognitionFace";
    public static final String FROM_GALLERY = "fromGallery";
    public static final String FROM_SELFIE = "fromSelfie";
    public static final String SETTING_VISIBILITY = "showLayoutPhoto";

    void load(Bitmap bitmap, String where);
}
