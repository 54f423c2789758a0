// Stand-in for com.otaliastudios.cameraview.CameraOptions (CameraView 1.x API): the camera's
// capabilities. The app uses it as a type only.
package com.otaliastudios.cameraview;

public class CameraOptions {
    CameraOptions() {
    }
}
