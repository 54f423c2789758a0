// Stand-in for com.otaliastudios.cameraview.CameraLogger (CameraView 1.x API). The camera stand-in logs
// its few warnings through android.util.Log; the level is only kept.
package com.otaliastudios.cameraview;

public class CameraLogger {
    private static int logLevel;

    public static void setLogLevel(int logLevel) {
        CameraLogger.logLevel = logLevel;
    }
}
