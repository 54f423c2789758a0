// Stand-in for com.otaliastudios.cameraview.CameraView (CameraView 1.x API; the served 2.x has another
// API). The camera is a device and is not rebuilt here: capturePicture() hands over the bytes of the
// picture file (JPEG or PNG) named by the system property "datingly.camera.picture" to each listener's
// onPictureTaken(byte[]), on the main thread. Without that property, or with an unreadable file, or
// while the camera is stopped, no picture is taken.
package com.otaliastudios.cameraview;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    private static final String TAG = "CameraView";
    private static final String PICTURE_PROPERTY = "datingly.camera.picture";

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The owner's lifecycle is not observed: the activity starts, stops and destroys the camera itself.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        started = false;
        listeners.clear();
    }

    public void capturePicture() {
        if (!started) {
            return;
        }
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) {
            Log.w(TAG, "No picture: system property " + PICTURE_PROPERTY + " is not set");
            return;
        }
        byte[] picture;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            picture = out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "No picture: cannot read " + path, e);
            return;
        }
        mainHandler.post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onPictureTaken(picture);
            }
        });
    }
}
