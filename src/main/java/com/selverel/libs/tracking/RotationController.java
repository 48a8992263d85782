/*
 * Tracks a twist gesture by comparing the direction from the pointer centroid to pointer 0 against
 * a unit reference direction captured when the gesture starts. computeReference stores that
 * reference and its length. TrackingController.update later fills delta, currentLength and angle
 * and calls notifyRotation. clearAngle and notifyRotation forward to the two listeners, which
 * TrackingController assigns to itself.
 */
package com.selverel.libs.tracking;

import com.selverel.geometry.Vector2D;

public final class RotationController {
	public interface RotationRefreshListener {
		void onRotationRefresh();
	}

	public interface RotationListener {
		void onRotation(double angle, Vector2D centroid);
	}

	public double epsilon;
	/**
	 * tracked and inputs are separate trackers: update merges each event into inputs and copies
	 * inputs into tracked once an event is processed.
	 */
	TouchTracker tracked;
	TouchTracker inputs;
	Vector2D centroid;
	Vector2D accumulator;
	Vector2D reference;
	Vector2D delta;
	float referenceLength;
	float currentLength;
	double angle;
	double lastAngle;
	boolean hasCentroid;
	/**
	 * The inline labels give 2 for starting and 1 for active; 0 is the value after construction
	 * and reset.
	 */
	int state;
	boolean active;
	Vector2D point;
	RotationRefreshListener refreshListener;
	RotationListener angleListener;

	public RotationController() {
		this.epsilon = 1e-10f;
		this.tracked = new TouchTracker();
		this.inputs = new TouchTracker();
		this.centroid = new Vector2D();
		this.accumulator = new Vector2D();
		this.reference = new Vector2D();
		this.delta = new Vector2D();
		this.referenceLength = 0.0f;
		this.currentLength = 0.0f;
		this.angle = 0.0;
		this.lastAngle = 0.0;
		this.hasCentroid = false;
		this.state = 0;
		this.active = false;
		this.point = new Vector2D();
	}

	public final void reset() {
		this.inputs.reset();
		this.tracked.reset();
		// A zero-angle report is sent only if an angle was pending and the controller was active,
		// so listeners end on 0; delta is aligned with reference first so the vectors agree with
		// that angle.
		if (this.angle != 0.0) {
			this.delta.setFrom(this.reference);
			this.angle = 0.0;
			if (this.state == 1/*kActive*/) {
				this.notifyRotation();
			}
		}
		this.state = 0;
	}

	public final void computeReference() {
		int k, count = 0;
		int pointerCount = this.inputs.pointerCount;
		this.centroid.setZero();

		for (k = 0; k < pointerCount; ++k) {
			if (this.inputs.isPointerActive(k)) {
				++count;
				this.inputs.getPointerPosition(k, this.point);
				this.centroid.add(this.point);
			}
		}
		if (count > 0) {
			this.centroid.divide(count);
			// The reference runs from the centroid to pointer 0, e.g. pointers (0,0) and (4,2)
			// give centroid (2,1), reference (-2,-1), referenceLength about 2.24, then normalized.
			this.inputs.getPointerPosition(0, this.point);
			this.reference.setToDifference(this.point, this.centroid);
			this.referenceLength = this.reference.length();
			this.reference.normalize();
			this.hasCentroid = true;
			this.angle = 0.0;
			this.lastAngle = 0.0;
		} else {
			this.hasCentroid = false;
			this.angle = 0.0;
			this.lastAngle = 0.0;
			this.referenceLength = 0.0f;
			this.reference.setZero();
		}
	}

	public final void clearAngle() {
		this.angle = 0.0;
		this.lastAngle = 0.0;
		if (this.refreshListener != null) {
			this.refreshListener.onRotationRefresh();
		}
	}

	public final void notifyRotation() {
		// The angle is recorded as lastAngle even when no listener is set or the range check
		// throws.
		this.lastAngle = this.angle;
		// update derives angles from acos with a sign flip, so they fall in [-π, π] and this check
		// does not trip for them.
		if (this.angle < -Math.PI * 2.0 || this.angle > Math.PI * 2.0) {
			throw new RuntimeException("invalid rotation " + this.angle);
		}
		if (this.angleListener != null) {
			this.angleListener.onRotation(this.angle, this.centroid);
		}
	}
}
