package com.selverel.myshadecore.async;

import android.graphics.Bitmap;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.utils.DeviceInfo;

/**
 * Tunes bitmap scales, sample shifts and cache counts by memory class. All values are fixed once,
 * at class load.
 */
public class DeviceConfig {
	
	public final static String TAG = DeviceConfig.class.getSimpleName();

	/**
	 * image scales to use.
	 */
	private static double baseScale;
	/**
	 * scale for bitmaps in cache
	 */
	private static double cacheScale;
	private static double minScale;
	/**
	 * multiplier applied to the cache scale
	 */
	private static double scaleFactor;

	private static int screenSize;
	
	private static int sampleShift;
	private static int sampleShiftMid;
	private static int sampleShiftHigh;
	private static int sampleShiftLow;

	public static int cacheCountLarge;
	public static int cacheCountSmall;
	
	/**
	 * true if memory is limited
	 */
	private static boolean lowMemory;

	static {
		final int memory = DeviceInfo.getMemoryClassMb();
		final int maxMemory = DeviceInfo.getMaxMemoryMb();
		// The screen size is at least 320, so the 240 floor below can never lower it.
		final int requestedScreenSize = Math.max(DeviceInfo.getScreenMaxDimension(), 320);
		final int screenMinSize = DeviceInfo.getScreenMinDimension();

		final int minReqSize = 240;
		baseScale = 0.0625;
		cacheScale = 0.025;
		minScale = 0.00625;
		screenSize = Math.max(requestedScreenSize, minReqSize);
		lowMemory = false;

		// cache sizes and sample shifts by memory class (MB)
		if (memory <= 24) {
			// very low memory
			sampleShift = -2;
			sampleShiftMid = -2;
			sampleShiftHigh = -1;
			sampleShiftLow = -4;
			lowMemory = true;
			cacheCountLarge = 3;
			cacheCountSmall = 3;
		} else if (memory <= 48) {
			// low memory
			sampleShift = -1;
			sampleShiftMid = -1;
			sampleShiftHigh = -1;
			sampleShiftLow = -2;
			cacheCountLarge = 5;
			cacheCountSmall = 5;
		} else if (memory <= 64) {
			// moderate memory
			sampleShift = -1;
			sampleShiftMid = -1;
			sampleShiftHigh = -1;
			sampleShiftLow = -2;
			cacheCountLarge = 10;
			cacheCountSmall = 8;
		} else {
			// high memory
			sampleShift = -1;
			sampleShiftMid = -1;
			sampleShiftHigh = -1;
			sampleShiftLow = -1;
			cacheCountLarge = 20;
			cacheCountSmall = 10;
		}
		
		/**
		 * shrink scales when the max memory leaves less than half the memory class as headroom
		 */
		if (memory > 24 && memory <= 64 && (maxMemory - memory) < (memory / 2)) {
			baseScale *= 0.75;
			cacheScale *= 0.75;
			minScale *= 0.75;
			sampleShift = -2;
			// The compound assignment truncates back to int, so 320 becomes 240 and 1001 becomes
			// 750.
			screenSize *= 0.75;
			lowMemory = true;
		}

		scaleFactor = 1.0;
	}

	/**
	 * marks memory as low and requests a garbage collection
	 */
	public static void requestCleanup() {
		lowMemory = true;
		
		// System.gc is only a request; the runtime may ignore it.
		System.gc();
	}

	/**
	 * size computed from the cache scale for ARGB_8888 bitmaps
	 */
	public static int computeBitmapSize() {
		// With scaleFactor at 1.0 this uses cacheScale as is: 0.025, or 0.01875 after the
		// low-headroom shrink.
		return BitmapUtils.sizeForScale(cacheScale * scaleFactor, Bitmap.Config.ARGB_8888);
	}
}
