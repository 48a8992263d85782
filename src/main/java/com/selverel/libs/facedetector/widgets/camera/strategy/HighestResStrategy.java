/*
 * Chooses the camera size with the largest pixel area, ignoring the requested w and h.
 */
package com.selverel.libs.facedetector.widgets.camera.strategy;

import android.hardware.Camera;

import java.util.List;

public class HighestResStrategy implements SizeStrategy {
    final static private String TAG = "HighestResStrategy";

    static public double area(Camera.Size s) {
        return (s.width * s.height);
    }

    @Override
    public Camera.Size pickSize(List<Camera.Size> sizes, int w, int h) {
        // The list must be non-empty, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        double max_area = area(sizes.get(0));
        Camera.Size chosen = sizes.get(0);

        for (Camera.Size s : sizes) {
            double a = area(s);
            // Strict greater-than keeps the first of several sizes with equal area.
            if (a > max_area) {
                max_area = a;
                chosen = s;
            }
        }

        return chosen;
    }
}
