/*
 * Chooses a camera size whose height is closest to the requested height, with fallbacks that
 * compare the height/width ratio against w/h and then take the largest height/width ratio.
 */
package com.selverel.libs.facedetector.widgets.camera.strategy;

import android.hardware.Camera;

import java.util.List;

public class DefaultSizeStrategy implements SizeStrategy {
    @Override
    public Camera.Size pickSize(List<Camera.Size> sizes, int w, int h) {
        // A non-positive w or h sets the target ratio to -1.
        double targetRatio = (w <= 0 || h <= 0) ? -1 : (double) w / h;

        Camera.Size optimalSize = null;
        double minDiff= Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int width = size.width;
            int height = size.height;
            // Strict less-than keeps the earlier size on ties. For example, with h=720 and heights
            // 480, 768 and 1080, the differences are 240, 48 and 360, so 768 is chosen.
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(((double) size.height / size.width) - targetRatio) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(((double) size.height / size.width) - targetRatio);
                }
            }
        }

        // ok, just choose something, if above might have failed
        if (optimalSize == null) {
            // Starts from the smallest positive double, so any size's ratio can replace it.
            double maxRatio = Double.MIN_VALUE;
            for (Camera.Size size : sizes) {
                double ratio = ((double) size.height / size.width);
                if (ratio > maxRatio) {
                    maxRatio = ratio;
                    optimalSize = size;
                }
            }
        }

        return optimalSize;
    }
}
