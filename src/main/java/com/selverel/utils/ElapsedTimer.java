/*
 * Measures wall time since construction or the last reset with SystemClock.elapsedRealtime, which
 * keeps counting while the device sleeps.
 */
package com.selverel.utils;

import android.os.SystemClock;

public class ElapsedTimer {

	public static final String TAG = ElapsedTimer.class.getSimpleName();

	public long startTime;

	public ElapsedTimer() {
		startTime = SystemClock.elapsedRealtime();
	}

	public final void reset() {
		startTime = SystemClock.elapsedRealtime();
	}

	public final long elapsedMillis() {
		return SystemClock.elapsedRealtime() - startTime;
	}

	public final double elapsedSeconds() {
		// Dividing by 1000.0 keeps the fraction, so 1500 ms gives 1.5 rather than 1.
		return (double) (elapsedMillis() / 1000.0);
	}

	public final void log(String msg) {
	}
}
