// Stand-in for com.otaliastudios.cameraview.CameraListener (CameraView 1.x API): callbacks of the camera
// stand-in, all empty by default.
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
