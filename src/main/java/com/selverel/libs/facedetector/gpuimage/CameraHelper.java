package com.selverel.libs.facedetector.gpuimage;

import android.content.Context;
import android.hardware.Camera;

/**
 * Opens the camera for FaceTrackingView's GL preview.
 */
public class CameraHelper {
    public CameraHelper(Context context) {
    }

    /** The first front-facing camera, or null when the device has none. */
    public Camera openFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(i);
            }
        }
        return null;
    }
}
