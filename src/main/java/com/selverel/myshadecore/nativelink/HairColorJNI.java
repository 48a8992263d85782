/*
 * Declares static native methods that work on Bitmaps, int arrays, offsets, a blur radius and a
 * scale value. Loading the class runs the static block, so the native library is loaded and
 * registered before any of these methods can be called.
 */
package com.selverel.myshadecore.nativelink;

import android.graphics.Bitmap;

import com.selverel.libs.nativelink.JNIHelper;

public class HairColorJNI {
    static {
        // The library must load before registerNatives, which is itself native and would throw
        // UnsatisfiedLinkError without it.
        JNIHelper.smartLoadLibrary("clairol_myshade");
        registerNatives();
    }
    public native static void registerNatives();

	public static native void jniAlphaBeRed(Bitmap target);
	public static native void jniBlur(Bitmap target, int radius);
	public static native void jniGetHairMaskRegion(Bitmap mask, int[] mRect);
	public static native void jniProcessTargetColorHistogramToBitmap(Bitmap alphaMask, int[] hHist, int[] sHist, int[] vHist, int[] cHist, int sumThreshold);
	public static native void jniProcessUserHistogramToBitmap(Bitmap alphaMask, int[] hHist, int sumThreshold);
	public static native int  jniCreateHistogramFromImage(Bitmap alphaMask, Bitmap rgbaImage, int[] hHist, int[] sHist, int[] vHist, int[] cHist, int[] topHist);
	public static native void jniMaskBlend(Bitmap from, Bitmap mask, Bitmap to, final int offX, final int offY);
	public static native void jniScaleColors(Bitmap target, float scale);

}
