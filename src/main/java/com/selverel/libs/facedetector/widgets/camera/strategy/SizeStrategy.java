package com.selverel.libs.facedetector.widgets.camera.strategy;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks one of the supported camera sizes for a target width and height.
 */
public interface SizeStrategy {
    Camera.Size pickSize(List<Camera.Size> sizes, int w, int h);
}
