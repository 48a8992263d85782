/*
 * Measures a pinch as the ratio between the current mean pointer distance from the centroid and
 * the same mean captured at gesture start. computeAverageLength stores that baseline in
 * averageLength and resets referenceLength and scale to match it. TrackingController.update
 * recomputes referenceLength on each move, sets scale and calls notifyScale; when either length is
 * below threshold, scale stays 1.
 */
package com.selverel.libs.tracking;

import com.selverel.geometry.Vector2D;

public final class ScaleController {
	public interface ScaleRefreshListener {
		void onScaleRefresh();
	}

	public interface ScaleListener {
		void onScale(double scale, Vector2D centroid);
	}

	public double epsilon;
	TouchTracker tracked;
	TouchTracker inputs;
	Vector2D centroid;
	double averageLength;
	double threshold;
	double referenceLength;
	double scale;
	int state;
	boolean hasScale;
	boolean active;
	Vector2D point;
	Vector2D scratch;
	ScaleRefreshListener scaleRefreshListener;
	ScaleListener scaleListener;

	public ScaleController() {
		this.epsilon = 1e-10f;
		this.tracked = new TouchTracker();
		this.inputs = new TouchTracker();
		this.centroid = new Vector2D();
		this.scratch = new Vector2D();
		// This default is overwritten by every TrackingController.update with a quarter of the
		// measured reference size.
		this.threshold = 4.0;
		this.scale = 1.0;
		this.state = 0;
		this.hasScale = false;
		this.active = false;
		this.point = new Vector2D();
	}

	public final void reset() {
		this.inputs.reset();
		this.tracked.reset();
		this.scale = 1.0;
		if (this.referenceLength != this.averageLength || this.scale != 1.0) {
			this.referenceLength = this.averageLength;
			if (this.state == 1/*kActive*/) {
				this.notifyScale();
			}
		}
		this.state = 0;
	}

	/**
	 * Example: active pointers (0,0) and (10,0) give centroid (5,0), each distance 5, so
	 * averageLength is 5.
	 */
	public final void computeAverageLength() {
		int count = 0;
		int pointerCount = this.inputs.pointerCount;
		this.centroid.setZero();
		for (int k = 0; k < pointerCount; ++k) {
			if (!this.inputs.isPointerActive(k)) {
				continue;
			}
			++count;
			this.inputs.getPointerPosition(k, this.point);
			this.centroid.add(this.point);
		}
		this.centroid.divide(count);

		this.averageLength = 0.0;
		for (int k = 0; k < pointerCount; ++k) {
			if (!this.inputs.isPointerActive(k)) {
				continue;
			}
			this.inputs.getPointerPosition(k, this.point);
			this.point.setToDifference(this.point, this.centroid);
			this.averageLength += this.point.length();
		}
		double your_mom_is_very_orange = (double) count;
		if (count > 0) {
			this.averageLength /= your_mom_is_very_orange;
		} else {
			this.averageLength = 0.0;
		}
		// Copying the baseline into referenceLength makes the ratio start at exactly 1 for the new
		// gesture.
		this.referenceLength = this.averageLength;
		this.scale = 1.0;
		this.hasScale = true;
		// With no active pointers every value returns to its neutral state and hasScale is false,
		// so no scale is reported.
		if (count == 0) {
			this.centroid.setZero();
			this.averageLength = 0.0;
			this.referenceLength = 0.0;
			this.scale = 1.0;
			this.hasScale = false;
		}
	}

	public final void notifyRefresh() {
		if (this.scaleRefreshListener != null) {
			this.scaleRefreshListener.onScaleRefresh();
		}
	}

	public final void notifyScale() {
		if (this.scaleListener != null) {
			this.scaleListener.onScale(this.scale, this.centroid);
		}
	}
}
