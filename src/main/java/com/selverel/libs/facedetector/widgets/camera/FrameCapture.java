package com.selverel.libs.facedetector.widgets.camera;

/**
 * Receives each NV21 preview frame with its size. The array is reused for the next frame.
 */
public interface FrameCapture {
    void onFrameCapture(byte[] data, int width, int height);
}
