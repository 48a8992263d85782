package com.selverel.libs.facedetector.widgets.camera;

/**
 * What the camera is opened for; Preview picks its focus mode by it.
 */
public enum CameraPurpose {
    PHOTO,
    VIDEO
}
