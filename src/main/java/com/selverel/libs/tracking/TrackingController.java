/*
 * Combines the three gesture controllers: each update call feeds the same TouchTracker event to
 * translation, then scale, then rotation. Each controller runs the same per-event state machine on
 * its own inputs and tracked copies. They report back through the listener interfaces implemented
 * here, which copy position, scale factor and center into fields and then try to deliver a
 * ResultListener or ResetListener callback. depth counts active update calls: callbacks are
 * delivered only while it is above zero, otherwise a pending flag is set. update returns true when
 * any phase handled the event.
 */
package com.selverel.libs.tracking;

import com.selverel.geometry.Vector2D;

public final class TrackingController implements TranslationController.TranslationRefreshListener, TranslationController.TransformListener, RotationController.RotationRefreshListener, RotationController.RotationListener, ScaleController.ScaleRefreshListener, ScaleController.ScaleListener {
	public interface ResetListener {
		void onReset();
	}

	public interface ResultListener {
		void onResult(Vector2D position, double scale, Vector2D center);
	}

	ResetListener resetListener;
	ResultListener resultListener;
	public float epsilon = 1e-10f;

	TranslationController translation;
	ScaleController scale;
	RotationController rotation;
	Vector2D position;
	Vector2D target;
	/**
	 * scaleFactor and target feed onResult; rotationAngle is stored by onRotation but not passed
	 * to the result listener.
	 */
	double scaleFactor;
	double rotationAngle;
	double referenceSize;

	boolean pendingResult;
	boolean pendingReset;
	/**
	 * Incremented on entry to update and decremented after the three phases, so listener callbacks
	 * fired by the controllers run with depth at least 1.
	 */
	int depth;

	public TrackingController() {
		this.translation = new TranslationController();
		this.scale = new ScaleController();
		this.rotation = new RotationController();
		this.position = new Vector2D();
		this.target = new Vector2D();
		this.scaleFactor = 1.0;
		this.rotationAngle = 0.0;
		this.referenceSize = 1.0;
		this.pendingResult = false;
		this.pendingReset = false;
		this.depth = 0;
		// All six controller callbacks route to this object, which is how phase results reach
		// position, scaleFactor and target.
		this.translation.refreshListener = this;
		this.translation.transformListener = this;
		this.scale.scaleRefreshListener = this;
		this.scale.scaleListener = this;
		this.rotation.refreshListener = this;
		this.rotation.angleListener = this;
	}

	public final void setResetListener(ResetListener resetListener) {
		this.resetListener = resetListener;
	}

	public final void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Only the active and enabled flags are set here; tracker contents and controller state are
	 * left unchanged.
	 */
	public final void reset() {
		this.translation.active = true;
		this.translation.inputs.enabled = true;
		this.translation.tracked.enabled = true;
		this.scale.active = true;
		this.scale.inputs.enabled = true;
		this.scale.tracked.enabled = true;
		this.rotation.active = true;
		this.rotation.tracked.enabled = true;
		this.rotation.inputs.enabled = true;
	}

	public final boolean update(TouchTracker inputs) {
		boolean changed = false;
		this.depth += 1;
		// The scale threshold follows this measure, e.g. a reference size of 16 gives a threshold
		// of 4.
		this.referenceSize = TouchTracker.measureScale(inputs.baseMatrix);
		this.scale.threshold = referenceSize / 4.0;

		{
			TranslationController tracker = this.translation;
			boolean skip = false;
			// Action type 3 clears the controller before the new event is merged, so the event is
			// processed against an empty tracker.
			if (inputs.actionType == 3) {
				// reset tracker
				tracker.reset();
			}
			// if the current event tracker was idle, but we were
			// tracking frames, then we send an end-event.
			boolean send = (tracker.inputs.idle && tracker.active);
			if (send) {
				tracker.inputs.endGesture();
			}

			// Checking consumeGestureEnded after the merge routes a tracker-detected end into the
			// same restart path as an idle but active tracker.
			tracker.inputs.mergeFrom(inputs);
			if (tracker.inputs.consumeGestureEnded()) {
				send = true;
			}
			// On action type 0 or an ended gesture, listeners get one refresh before the centroid
			// is recomputed when ending and one after, then the state becomes starting with a zero
			// offset.
			if (inputs.actionType == 0 || send) {
				if (send) {
					tracker.notifyRefresh();
				}
				// begin a new gesture.
				tracker.computeCentroid();
				tracker.notifyRefresh();
				tracker.state = 2/*kStarting*/;
				tracker.position.setZero();
			}
			// Idle inputs end tracking; the controller's reset reports a zero offset only if state
			// was active.
			if (tracker.inputs.idle) {
				if (tracker.state != 0) {
					tracker.reset();
				}
				skip = true;
				//end tracking
			}
			if (!skip) {
				// Action type 5 moves the baseline to the current pointers without changing state,
				// so the next move is measured from the new set.
				if (tracker.inputs.actionType == 5) {
					// pretend as if we started a new gesture.
					tracker.notifyRefresh();
					tracker.computeCentroid();
				}
				// Action types 6 and 1 re-base when two or more pointers remain and otherwise
				// clear the controller; in both cases no transform is reported for this event.
				if (tracker.inputs.actionType == 6 || tracker.inputs.actionType == 1) {
					int pointerCount = tracker.inputs.pointerCount;
					if (pointerCount >= 2) {
						tracker.notifyRefresh();
						tracker.computeCentroid();
					} else {
						tracker.inputs.reset();
						tracker.tracked.reset();
						tracker.position.setZero();
						tracker.state = 0;
					}
					tracker.tracked.copyFrom(tracker.inputs);
					changed = true;
					skip = true;
				}
				if (!skip) {
					// we are on the same event, and it has not ended.
					int pointerCount = tracker.inputs.pointerCount;
					Vector2D pt = tracker.point;
					tracker.accumulator.setZero();
					int count = 0;
					int k = 0;
					for (k = 0; k < pointerCount; ++k) {
						boolean active = tracker.inputs.isPointerActive(k);
						if (!active) {
							continue;
						} else {
							++count;
						}
						tracker.inputs.getPointerPosition(k, pt);
						tracker.accumulator.add(pt);
					}

					// accumulator becomes the mean of the active pointers and stays zero when none
					// are active.
					if (count > 0) {
						tracker.accumulator.divide(count);
					}

					// Starting becomes active on the first move event, so that event already
					// reports a translation.
					if (tracker.state == 2/*kStarting*/) {
						tracker.state = 1/*kActive*/;
					}

					if (tracker.state != 1/*kActive*/) {
						changed = true;
					} else {
						// Example: centroid (2,1) and accumulator (5,5) give target (3,4); from
						// position (0,0) the squared distance 25 exceeds epsilon, so position is
						// updated and reported.
						tracker.target.setToDifference(tracker.accumulator, tracker.centroid);
						// only report the translation when it moved by more than epsilon (squared distance)
						float dx = tracker.position.x - tracker.target.x;
						float dy = tracker.position.y - tracker.target.y;
						if (!(dy * dy + dx * dx <= tracker.epsilon)) {
							tracker.position.setFrom(tracker.target);
							tracker.notifyTransform();
						}
						tracker.tracked.copyFrom(tracker.inputs);
						changed = true;
					}
				}
			}
		}
		{
			ScaleController tracker = this.scale;
			boolean skip = false;
			if (inputs.actionType == 3) {
				// reset tracker
				tracker.reset();
			}
			// if the current event tracker was idle, but we were
			// tracking frames, then we send an end-event.
			boolean send = (tracker.inputs.idle && tracker.active);
			if (send) {
				tracker.inputs.endGesture();
			}

			tracker.inputs.mergeFrom(inputs);
			if (tracker.inputs.consumeGestureEnded()) {
				send = true;
			}
			if (inputs.actionType == 0 || send) {
				if (send) {
					tracker.notifyRefresh();
				}
				// begin a new gesture.
				tracker.computeAverageLength();
				tracker.notifyRefresh();
				tracker.state = 2/*kStarting*/;
			}
			if (tracker.inputs.idle) {
				if (tracker.state != 0) {
					tracker.reset();
				}
				skip = true;
				//end tracking
			}
			if (!skip) {
				if (tracker.inputs.actionType == 5) {
					// pretend as if we started a new gesture.
					tracker.notifyRefresh();
					tracker.computeAverageLength();
				}

				// Fewer than two pointers cannot define a spread, so the event is marked handled
				// without a scale report.
				if (tracker.inputs.pointerCount <= 1) {
					changed = true;
					skip = true;
				} else if (tracker.inputs.actionType == 6 || tracker.inputs.actionType == 1) {
					int pointerCount = tracker.inputs.pointerCount;
					if (pointerCount >= 2) {
						tracker.notifyRefresh();
						tracker.computeAverageLength();
					} else {
						tracker.inputs.reset();
						tracker.tracked.reset();
						tracker.state = 0;
					}
					tracker.tracked.copyFrom(tracker.inputs);
					changed = true;
					skip = true;
				}
				if (!skip) {
					// we are on the same event, and it has not ended.
					int pointerCount = tracker.inputs.pointerCount;
					Vector2D scr = tracker.scratch;
					int count = 0;
					scr.setZero();
					int k;
					for (k = 0; k < pointerCount; ++k) {
						boolean active = tracker.inputs.isPointerActive(k);
						if (!active) {
							continue;
						} else {
							++count;
						}
						tracker.inputs.getPointerPosition(k, tracker.point);
						scr.add(tracker.point);
					}
					scr.divide(count);
					// The current mean distance from the current centroid is built in
					// referenceLength, while averageLength keeps the gesture-start baseline.
					tracker.referenceLength = 0.0;
					for (k = 0; k < pointerCount; ++k) {
						boolean active = tracker.inputs.isPointerActive(k);
						if (!active) {
							continue;
						}
						tracker.inputs.getPointerPosition(k, tracker.point);
						tracker.point.setToDifference(tracker.point, scr);
						tracker.referenceLength += tracker.point.length();
					}
					if (count > 0) {
						double fcount = (double) count;
						tracker.referenceLength /= fcount;
					} else {
						tracker.referenceLength = 0.0;
					}

					// Example: baseline 50 and current 100 with threshold 4 give scale 2; if
					// either length is under the threshold, scale is forced to 1.
					if (tracker.referenceLength < tracker.threshold || tracker.averageLength < tracker.threshold) {
						tracker.scale = 1.0;
					} else {
						tracker.scale = tracker.referenceLength / tracker.averageLength;
					}
					tracker.hasScale = true;
					if (count == 0) {
						tracker.centroid.setZero();
						tracker.averageLength = 0.0;
						tracker.referenceLength = 0.0;
						tracker.scale = 1.0;
						tracker.hasScale = false;
					}

					tracker.state = 1/*kActive*/;

					if (tracker.state != 1/*kActive*/) {
						changed = true;
					} else if (tracker.referenceLength < tracker.threshold || tracker.averageLength < tracker.threshold) {
						changed = true;
					} else {
						if (tracker.hasScale) {
							// Only a scale differing from 1 by more than epsilon is reported, so
							// an exact 1 sends nothing.
							double delta = tracker.scale - 1.0;
							if (delta < 0.0) {
								delta = -delta;
							}
							if (delta > tracker.epsilon) {
								tracker.notifyScale();
							}
						}
						tracker.tracked.copyFrom(tracker.inputs);
						changed = true;
					}
				}
			}
		}
		{
			RotationController tracker = this.rotation;
			boolean skip = false;
			boolean send = false;
			// decide what to do on this event.
			if (inputs.actionType == 3) {
				// reset tracker
				tracker.reset();
			}
			// if the current event tracker was idle, but we were
			// tracking frames, then we send an end-event.
			send = (tracker.inputs.idle && tracker.active);
			if (send) {
				tracker.inputs.endGesture();
			}
			// now, update the state of our tracker.
			tracker.inputs.mergeFrom(inputs);
			if (tracker.inputs.consumeGestureEnded()) {
				send = true;
			}
			// continue processing this event.
			if (inputs.actionType == 0 || send) {
				if (send) {
					// clearAngle also fires the refresh listener, which in this class runs
					// finishUpdate.
					tracker.clearAngle();
				}
				// begin a new gesture.
				tracker.computeReference();
				tracker.clearAngle();
				tracker.state = 2/*kStarting*/;
			}
			if (tracker.inputs.idle) {
				if (tracker.state != 0) {
					tracker.reset();
				}
				skip = true;
				// end tracking
			}
			if (!skip) {
				// Action type 5 clears the angle and re-captures the reference from the current
				// pointers.
				if (tracker.inputs.actionType == 5) {
					// pretend as if we started a new gesture.
					tracker.clearAngle();
					tracker.computeReference();
				}

				// unless there are two or more points, abort.
				int pointerCount = tracker.inputs.pointerCount;
				if (pointerCount <= 1) {
					changed = true;
					skip = true;
				} else if (tracker.inputs.actionType == 6 || tracker.inputs.actionType == 1) {
					pointerCount = tracker.inputs.pointerCount;
					if (pointerCount >= 2) {
						tracker.clearAngle();
						tracker.computeReference();
					} else {
						tracker.inputs.reset();
						tracker.tracked.reset();
						tracker.state = 0;
					}
					tracker.tracked.copyFrom(tracker.inputs);
					changed = true;
					skip = true;
				}
				if (!skip) {
					// we are on the same event, and it has not ended.
					pointerCount = tracker.inputs.pointerCount;
					Vector2D pt = tracker.point;
					tracker.accumulator.setZero();
					int count = 0;
					for (int k = 0; k < pointerCount; ++k) {
						if (tracker.inputs.isPointerActive(k)) {
							++count;
							tracker.inputs.getPointerPosition(k, pt);
							tracker.accumulator.add(pt);
						}
					}
					if (count > 0) {
						tracker.accumulator.divide(count);
						// Pointer 0 relative to the centroid mirrors computeReference, so delta
						// and reference measure the same pointer's direction.
						tracker.inputs.getPointerPosition(0, pt);
						tracker.delta.setToDifference(pt, tracker.accumulator);
						tracker.currentLength = tracker.delta.length();
						tracker.delta.normalize();
						tracker.hasCentroid = true;
					} else {
						tracker.hasCentroid = false;
						tracker.currentLength = 0.0f;
						tracker.angle = 0.0;
						tracker.lastAngle = 0.0;
						tracker.delta.setZero();
					}

					tracker.state = 1/*kActive*/;

					if (tracker.state != 1/*kActive*/) {
						changed = true;
					} else if (tracker.currentLength < 4.0 || tracker.referenceLength < 4.0) {
						changed = true;
					} else if (!tracker.hasCentroid) {
						tracker.tracked.copyFrom(tracker.inputs);
						changed = true;
					} else {
						// The dot product of two unit vectors can drift just past ±1 through
						// rounding, and Math.acos returns NaN outside [-1, 1], hence the clamp.
						double dot = (tracker.reference.x * tracker.delta.x) + (tracker.reference.y * tracker.delta.y);
						if (dot > 1.0) {
							dot = 1.0;
						}
						if (dot < -1.0) {
							dot = -1.0;
						}
						// The sign of the 2D cross product picks the direction: reference (1,0)
						// and delta (0,1) give dot 0, acos π/2, cross 1, so +π/2; delta (0,-1)
						// gives cross -1 and -π/2.
						float crs = (tracker.reference.x * tracker.delta.y) - (tracker.reference.y * tracker.delta.x);
						// derive the magnitude, and fix cw/ccw.
						double rot = Math.acos(dot);

						if (Double.isNaN(rot)) {
							throw new RuntimeException("NaN rotate");
						}
						if (rot < 0.0 || rot > Math.PI * 2.0) {
							throw new RuntimeException("Invalid rotation");
						}
						if (crs < 0.0f) {
							rot = -rot;
						}
						// The angle is the total rotation from the reference captured at gesture
						// start, not a step from lastAngle.
						tracker.angle = rot;

						tracker.notifyRotation();
						tracker.tracked.copyFrom(tracker.inputs);
						changed = true;
					}
				}
			}
		}

		// Pending callbacks are retried after depth is decremented; finishUpdate and notifyResult
		// deliver only if depth is still above zero at that point, otherwise their flag stays set.
		this.depth -= 1;
		if (this.pendingReset) {
			this.finishUpdate();
		}
		if (this.pendingResult) {
			this.notifyResult();
		}
		return changed;
	}

	// clears the accumulated transform; the reset listener is called only while depth is non-zero, otherwise it is marked pending
	private void finishUpdate() {
		// The transform fields are cleared even when the reset callback is deferred.
		this.target.setZero();
		this.scaleFactor = 1.0;
		this.rotationAngle = 0.0;
		this.position.setZero();
		if (this.depth == 0) {
			this.pendingReset = true;
		} else {
			if (this.resetListener != null) {
				this.resetListener.onReset();
			}
			this.pendingReset = false;
		}
	}

	// the result listener is called only while depth is non-zero, otherwise it is marked pending
	private void notifyResult() {
		if (this.depth == 0) {
			this.pendingResult = true;
		} else {
			if (this.resultListener != null) {
				// pendingResult is cleared only when a listener exists; with no listener the flag
				// keeps its earlier value.
				this.pendingResult = false;
				// target holds the centroid from the most recent scale or rotation report.
				this.resultListener.onResult(this.position, this.scaleFactor, this.target);
			}
		}
	}

	@Override public final void onTransform(Vector2D position) {
		// The translation offset is copied, so later changes to the controller's vector do not
		// alter this field.
		this.position.setFrom(position);
		this.notifyResult();
	}

	@Override public final void onTranslationRefresh() {
		this.finishUpdate();
	}

	@Override public final void onScaleRefresh() {
		this.finishUpdate();
	}

	@Override public final void onScale(double factor, Vector2D center) {
		// The scale report also moves target to the scale centroid, replacing any centroid a
		// rotation report stored there.
		this.scaleFactor = factor;
		this.target.setFrom(center);
		this.notifyResult();
	}

	@Override public final void onRotation(double angle, Vector2D center) {
		this.target.setFrom(center);
		this.rotationAngle = angle;
		this.notifyResult();
	}

	@Override public final void onRotationRefresh() {
		this.finishUpdate();
	}

}
