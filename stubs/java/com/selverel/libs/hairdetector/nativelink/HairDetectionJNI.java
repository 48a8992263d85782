/*
 * A stand-in for the vendor's hair detector binding: loads the stand-in native library built from
 * stubs/jni/hairdetector, a small colour-model hair finder (see hairdetector.c for what it does and
 * what each of the 27 parameters means).
 */
package com.selverel.libs.hairdetector.nativelink;

import android.graphics.Bitmap;

public class HairDetectionJNI {
    static {
        System.loadLibrary("hairdetector");
    }

    /**
     * Writes the hair mask of {@code input} into the alpha of {@code output} (255 = hair). The boxes
     * are left, top, right, bottom in the pixels of {@code input}; {@code params} is the float[27]
     * of HairParamsLoader; {@code mode} is not used.
     */
    public static native void jniDetectHair(Bitmap input, Bitmap output, int[] face, int[] leftEye,
            int[] rightEye, int[] mouth, float[] params, int mode);
}
