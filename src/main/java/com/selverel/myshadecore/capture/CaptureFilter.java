/*
 * Grabs one frame from the GPU filter chain on request. After each draw, if captureRequested is
 * set and a listener exists, it reads the output pixels, flips the rows to top-down order, copies
 * them into a bitmap and posts delivery to the main thread. The first draw that sees the flag
 * clears it, even when no listener is set.
 */
package com.selverel.myshadecore.capture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.ThreadUtil;

import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public final class CaptureFilter extends GPUImageFilter {
    public interface CaptureListener{
        void onCaptured(final Bitmap bitmap);
    }

    public boolean captureRequested;
    public CaptureListener listener;


    @Override protected final void onDrawArraysAfter(){
        if (captureRequested){
            // Cleared before reading, so one request yields at most one capture.
            captureRequested = false;
            if (listener != null) {
                final int k = getOutputWidth(), l = getOutputHeight();
                // One int per RGBA pixel, width times height; a 4x3 output needs 12 ints.
                final IntBuffer buffer = IntBuffer.allocate(k * l);
                GLES20.glReadPixels(0, 0, k, l, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

                // Flip vertically, the rows are read back bottom-up
                int pixels[] = buffer.array();
                for (int x = 0; x < k; x++) {
                    for (int y = 0; y < l / 2; y++) {
                        final int topIdx = x + k * y;
                        final int bottomIdx = x + k * (l - y - 1);
                        final int swap = pixels[topIdx];
                        pixels[topIdx] = pixels[bottomIdx];
                        pixels[bottomIdx] = swap;
                    }
                }
                final Bitmap captured = BitmapUtils.createBitmap(k, l, Bitmap.Config.ARGB_8888);
                captured.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                // Delivery runs later on the main thread and reads the listener at that time, not
                // now.
                ThreadUtil.getMainHandler().post(new CaptureDelivery(this, captured));
            }
        }
    }
}
