package com.selverel.libs.facedetector.widgets.camera;

import android.graphics.Bitmap;

/**
 * Receives each preview frame as a bitmap.
 */
public interface FrameListener {
    void didGetFrame(Bitmap bitmap);
}
