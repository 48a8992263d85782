/*
 * Tracks a pan as the offset of the current mean pointer position from the centroid captured at
 * gesture start. computeCentroid sets that baseline. TrackingController.update computes target and
 * position and calls notifyTransform, which passes position to the listener and, when an anchor
 * vector is assigned, first writes the absolute point into it.
 */
package com.selverel.libs.tracking;

import com.selverel.geometry.Vector2D;

public final class TranslationController {
	public interface TranslationRefreshListener {
		void onTranslationRefresh();
	}

	public interface TransformListener {
		void onTransform(Vector2D position);
	}

	public float epsilon;
	boolean active;
	TouchTracker tracked;
	TouchTracker inputs;
	Vector2D centroid;
	Vector2D accumulator;
	Vector2D position;
	Vector2D target;
	int state;
	Vector2D point;
	Vector2D anchor;
	TranslationRefreshListener refreshListener;
	TransformListener transformListener;

	public TranslationController() {
		this.epsilon = 1e-10f;
		this.tracked = new TouchTracker();
		this.inputs = new TouchTracker();
		this.centroid = new Vector2D();
		this.accumulator = new Vector2D();
		this.position = new Vector2D();
		this.target = new Vector2D();
		this.state = 0;
		this.point = new Vector2D();
	}

	/**
	 * target is zeroed first so it can serve as the zero vector in the comparison; a nonzero
	 * offset is cleared and, if the controller was active, reported as zero.
	 */
	public final void reset() {
		this.inputs.reset();
		this.tracked.reset();
		this.target.setZero();
		if (!this.target.isEqualTo(this.position)) {
			this.position.setZero();
			if (this.state == 1/*kActive*/) {
				this.notifyTransform();
			}
		}
		this.state = 0;
	}

	public final void computeCentroid() {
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
		// With no active pointers the centroid stays at zero.
		if (count > 0) {
			this.centroid.divide(count);
		}
	}

	final void notifyRefresh() {
		if (this.refreshListener != null) {
			this.refreshListener.onTranslationRefresh();
		}
	}

	final void notifyTransform() {
		// The constructor leaves anchor null; when one is assigned, it receives centroid plus
		// offset, e.g. centroid (2,1) and position (3,4) give (5,5).
		if (this.anchor != null) {
			this.anchor.setFrom(this.centroid);
			this.anchor.add(this.position);
		}
		if (this.transformListener != null) {
			this.transformListener.onTransform(this.position);
		}
	}
}
