/*
 * Loads the native face-detection library and exposes its functions as static native methods, with
 * Java wrappers that check Bitmaps before passing them to native code. Each wrapper first checks
 * the bitmaps, then locks them (input first, then output) and checks them again before the native
 * call. Native code therefore receives only mutable, unrecycled, non-empty bitmaps, and only while
 * their locks are held.
 */
package com.selverel.libs.facedetector.nativelink;

import android.graphics.Bitmap;

import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.util.BitmapUtils;

public class JNIWrapper {
	static {
		JNIHelper.smartLoadLibrary("mffacedetector");
		registerNatives();
	}
	
	/**
	 * The empty body is deliberate: calling it only forces class initialisation, so the library
	 * loads at a moment the caller chooses rather than on the first native call.
	 */
	public static void load() {
		// loads static block
	}
	
	/**
	 * Returns the output bitmap. When Grey is null, an ALPHA_8 bitmap (one byte per pixel) the
	 * size of the input is requested. Both bitmaps must be mutable, unrecycled and at least 1x1.
	 * Passing the same object twice, including two nulls, throws IllegalArgumentException.
	 */
	public static Bitmap convertToGreyscale(Bitmap RGBA, Bitmap Grey) {
		if (RGBA == Grey) {
			throw new IllegalArgumentException("input must not equal output");
		}
		if (Grey == null) {
			Grey = BitmapUtils.createBitmap (RGBA.getWidth(), RGBA.getHeight(), Bitmap.Config.ALPHA_8);
		}
		if (Grey.isRecycled()) {
			throw new RuntimeException ("output is recycled");
		}

		if (RGBA.isRecycled()) {
			throw new RuntimeException ("input is recycled");
		}
		if (!RGBA.isMutable()) {
			throw new RuntimeException ("input is not mutable");
		}
		if (!Grey.isMutable()) {
			throw new RuntimeException ("output is not mutable");
		}
		if (Grey.getWidth() <= 0 || RGBA.getWidth() <= 0 || Grey.getHeight() <= 0 || RGBA.getHeight() <= 0)
			throw new RuntimeException ("strange sizeed bitmap");

		
		// The checks are repeated while both locks are held, so other code that synchronizes on
		// these bitmaps cannot change them between the check and the native call.
		synchronized (RGBA) {
		    synchronized (Grey) {
		    	checkValidBitmap(RGBA);
		        checkValidBitmap(Grey);
		        
				jniConvertToGreyscale(RGBA, Grey);
		    }
		}
		return Grey;
	}

	/**
	 * Throws RuntimeException for a recycled, immutable or zero-sized bitmap. The message always
	 * says "input", even when the output is checked.
	 */
	public static void checkValidBitmap(Bitmap bmp) {
		if (bmp.isRecycled()) {
			throw new RuntimeException ("input is recycled");
		}
		if (!bmp.isMutable()) {
			throw new RuntimeException ("input is not mutable");
		}
		if (bmp.getWidth() <= 0 || bmp.getHeight() <= 0)
			throw new RuntimeException ("strange sizeed bitmap");
	}

	/**
	 * Validates and locks in the same way as convertToGreyscale. A null destination is replaced by
	 * BitmapUtils.copyBitmap(source), and jniFastCopy then still runs into that bitmap.
	 */
	public static Bitmap copy(Bitmap source, Bitmap destination) {
		if (source == destination) {
			throw new IllegalArgumentException("input must not equal output");
		}
		if (destination == null) {
			destination = BitmapUtils.copyBitmap(source);
		}
		if (destination.isRecycled()) {
			throw new RuntimeException ("output is recycled");
		}

		if (source.isRecycled()) {
			throw new RuntimeException ("input is recycled");
		}
		if (!source.isMutable()) {
			throw new RuntimeException ("input is not mutable");
		}
		if (!destination.isMutable()) {
			throw new RuntimeException ("output is not mutable");
		}
		if (destination.getWidth() <= 0 || source.getWidth() <= 0 || destination.getHeight() <= 0 || source.getHeight() <= 0)
			throw new RuntimeException ("strange sizeed bitmap");
		
		synchronized (source) {
		    synchronized (destination) {
		    	checkValidBitmap(source);
		        checkValidBitmap(destination);
		        
				jniFastCopy(source, destination);
		    }
		}
		return destination;
	}

	public static native void registerNatives();
	public static native double jniFaceTrack(Bitmap faceBMP, Bitmap currentBMP, int[] xpts, int[] ypts, int[] errMask);
	public static native void jniConvertToGreyscale(Bitmap input, Bitmap output);
	public static native void jniGetRGBAverage(Bitmap input, int[] avgs);
	public static native void jniFastCopy(Bitmap input, Bitmap output);
	public static native double jniGetDeformableCorrelation(Bitmap faceMask, Bitmap current,
            int[] corrRectsStartX, int []corrRectsStartY);
	public static native void jniYUV2ARGB(Bitmap bmp, byte[] data, int width, int height, int flip);
	public static native float jniOpticalFlow(Bitmap faceBMP, Bitmap currentBMP, float[] inX, float []inY, float []outX);
	public static native void jniTestFunction();
	public static native float[] jniFaceDetectionWithOpenCV(byte[] data, int width, int height, int flip);
	public static native float[] jniFaceDetectionWithOpenCV2(Bitmap bmp);
	public static native void jniYUV2ARGBWithOpenCV(Bitmap bmp, byte[] data, int width, int height, int flip);
	public static native  void jniYUV2ARGBWithGpuImplementation(Bitmap bmp, byte[] data, int width, int height);
	public static native  void jniYUV2GrayWithOpenCV(Bitmap bmp, byte[] data, int width, int height, int flip);
	public static native int[] jniFaceDetect (Bitmap bmp, float xStart, float yStart, float xEnd, float yEnd);
    public static native  void jniResetPointsFully(Bitmap faceBMP, Bitmap rightEyeBMP, Bitmap leftEyeBMP, Bitmap mouthBMP,  Bitmap sharpRectBmp, float[] inX, float[] inY,
            float[] corrPtX, float[] corrPtY, float decThreshold, double confidence);
	public static native void jniResetPointsPartially(Bitmap faceBMP, Bitmap previousBMP, float[] inX, int guidedResetRadius, float decDiffThreshold, float decCoeffRadius, double confidence) ;
	public static native void jniResetPointsPartiallyDCC(Bitmap faceBMP, Bitmap previousBMP, float[] inX, int resetRadius, float decDiffThreshold, float decCoeffRadius, double confidence0, double confidence) ;

    /**
     * Locks and checks the single bitmap in the same way as the other wrappers, so the native
     * detector receives a mutable, unrecycled, non-empty bitmap.
     */
    public static float[] faceDetectionWithOpenCV2(Bitmap croppedBMP) {
        synchronized (croppedBMP) {
            checkValidBitmap(croppedBMP);
            return JNIWrapper.jniFaceDetectionWithOpenCV2(croppedBMP);
        }
    }

}
