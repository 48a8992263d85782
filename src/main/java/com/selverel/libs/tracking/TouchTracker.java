/*
 * Keeps a table of up to 16 tracked pointers built from Android MotionEvents, either directly
 * through onTouch or by copying another tracker's state through mergeFrom. onTouch clears the
 * table on a DOWN and ends the gesture when the pointer count changes unexpectedly. It then drops
 * pointers left ended by an earlier event and begins, moves or ends the pointer the current event
 * names. mergeFrom copies another tracker's pointers, mapped through that tracker's base matrix,
 * and accumulates its scale and transform. endGesture raises a flag that consumeGestureEnded reads
 * and clears, and enable must be called before a gesture can be ended or updatePointer can claim
 * new slots.
 */
package com.selverel.libs.tracking;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.selverel.geometry.Vector2D;

/**
 * Stateful touch event interpreter.
 *
 */
public final class TouchTracker {
   public static final int PHASE_BEGAN = 5;
   public static final int PHASE_MOVED = 2;
   public static final int PHASE_ENDED = 6;

   /**
    * One slot in the pointer table: an id of -1 marks it free, current and previous hold raw event
    * coordinates, and phase holds one of the PHASE constants.
    */
   public static final class TrackedPointer {
      Vector2D current;
      Vector2D previous;
      int id;
      int phase;
      boolean changed;

      public TrackedPointer() {
         current = new Vector2D();
         previous = new Vector2D();
         changed = false;

         reset();
      }

      /**
       * Copies positions, id and phase but not the changed flag, so a slot shifted down by
       * removePointerAt keeps its own changed value.
       */
      public final void copyFrom(TrackedPointer other) {
         current.setFrom(other.current);
         previous.setFrom(other.previous);
         id = other.id;
         phase = other.phase;
      }

      /**
       * Frees the slot for findFreePointerSlot and hides it from findPointerIndex; positions and
       * phase stay as they were until the slot is reused.
       */
      public final void reset() {
         id = -1;
         changed = false;
      }
   }

   // const for pointer count/array
   TrackedPointer[] pointers = new TrackedPointer[16];
   /**
    * Slots 0 to pointerCount-1 form the live range searched by findPointerIndex, and
    * removePointerAt keeps that range packed.
    */
   int pointerCount = 0;

   int actionType = 0;
   /**
    * Slot of the pointer named by the last handled event's action index, or -1 when that pointer
    * is not tracked.
    */
   int primaryIndex = -1;
   /**
    * Set by reset; while true, onTouch and mergeFrom skip all pointer updates until a DOWN clears
    * it.
    */
   boolean idle = false;
   boolean enabled = false;
   boolean gestureEnded = false;

   /**
    * Product of base-matrix scales along a mergeFrom chain; onTouch sets it back to 1 because raw
    * events carry no transform.
    */
   double scale = 1;

   Matrix transform = new Matrix();

   float[] scratchCoords = new float[2];
   /**
    * Applied by getPointerPosition to turn stored raw coordinates into output positions.
    */
   Matrix baseMatrix = new Matrix();

   public TouchTracker() {
      for (int i = 0; i < pointers.length; ++i) {
         pointers[i] = new TrackedPointer();
      }
   }

   public final void enable() {
      this.enabled = true;
   }

   /**
    * Returns true once per endGesture and clears the flag, so a polling caller sees each ended
    * gesture a single time.
    */
   public final boolean consumeGestureEnded() {
      boolean result = false;
      if (gestureEnded) {
         gestureEnded = false;
         result = true;
      }
      return result;
   }

   public final void setBaseMatrix(Matrix base) {
      baseMatrix.set(base);
   }

   /**
    * Only the first pointerCount slots are copied; scale, transform, idle, enabled and
    * gestureEnded keep this tracker's values.
    */
   public final void copyFrom(TouchTracker other) {
      for (int i = 0; i < other.pointerCount; ++i) {
         pointers[i].copyFrom(other.pointers[i]);
      }

      pointerCount = other.pointerCount;
      actionType = other.actionType;
      primaryIndex = other.primaryIndex;
      baseMatrix.set(other.baseMatrix);
   }

   /**
    * Leaves the tracker idle with actionType CANCEL, so following events are ignored until the
    * next DOWN.
    */
   public final void reset() {
      idle = true;

      for (TrackedPointer p : pointers) {
         p.reset();
      }

      pointerCount = 0;
      actionType = MotionEvent.ACTION_CANCEL;
      primaryIndex = -1;
   }

   /**
    * Unlike reset, leaves idle false so the event being handled is still processed.
    */
   public final void endGesture() {
      reset();
      idle = false;
      gestureEnded = true;
   }

   /**
    * Returns the lowest free slot; pointerCount grows only when that slot is the first one past
    * the live range. Returns -1 when all 16 slots hold ids.
    */
   private int findFreePointerSlot() {
      for (int i = 0; i < pointers.length; ++i) {
         if (pointers[i].id < 0) {
            if (i == pointerCount) ++pointerCount;
            return i;
         }
      }
      return -1;
   }

   /** Scratch vectors */
   static Vector2D scratchPointA = new Vector2D();
   /**
    * Static and shared by every tracker, so measureScale and mapPointThroughMatrix must not run on
    * two threads at once.
    */
   static Vector2D scratchPointB = new Vector2D();

   static float[] tmpCoordsA = new float[2];
   static float[] tmpCoordsB = new float[2];

   /**
    * Finds the slot for the event pointer's id; an unknown id claims a free slot only when enabled
    * and is otherwise dropped. Both current and previous get the event's position, and the phase
    * becomes PHASE_MOVED.
    */
   private void updatePointer(MotionEvent event, int eventIndex) {
      int id = event.getPointerId(eventIndex);
      int index = findPointerIndex(id);

      if (index < 0) {
         if (!enabled)
            return;

         index = findFreePointerSlot();
         pointers[index].reset();
         pointers[index].id = id;
      }

      pointers[index].current.set(event.getX(eventIndex), event.getY(eventIndex));
      pointers[index].previous.set(event.getX(eventIndex), event.getY(eventIndex));
      pointers[index].changed = true;
      pointers[index].phase = PHASE_MOVED;
   }

   private static void mapPointThroughMatrix(Matrix matrix, Vector2D point) {
      tmpCoordsA[0] = point.x;
      tmpCoordsA[1] = point.y;

      matrix.mapPoints(tmpCoordsA);

      point.x = tmpCoordsA[0];
      point.y = tmpCoordsA[1];
   }

   /**
    * Returns the length the unit x-vector has after mapping, taken as the distance between the
    * mapped (0,0) and (1,0). For example, a 90° rotation with scale 3 sends (1,0) to (0,3), so the
    * result is 3.
    */
   public static float measureScale(Matrix matrix) {
      scratchPointA.set(0, 0);
      scratchPointB.set(1, 0);

      mapPointThroughMatrix(matrix, scratchPointA);
      mapPointThroughMatrix(matrix, scratchPointB);

      scratchPointA.setToDifference(scratchPointA, scratchPointB);
      return scratchPointA.length();
   }

   /**
    * Shifts later slots down one, frees the last live slot and shrinks the count, so callers
    * walking the table must step their index back. For example, with count 3, removing index 0
    * moves slots 1 and 2 to 0 and 1, resets slot 2 and leaves a count of 2.
    */
   private void removePointerAt(int index) {
      final int N = pointerCount - 1;
      for (int i = index; i < N; ++i) {
         pointers[i].copyFrom(pointers[i + 1]);
      }

      pointers[N].reset();
      --pointerCount;
   }

   public final void onTouch(MotionEvent event) {
      scale = 1.0;
      transform.reset();

      // A DOWN starts a new gesture: the table is cleared and idle is dropped so the event is
      // processed below.
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
         this.reset();
         this.idle = false;
      }

      {
         // if we are in a completed state, but this touch was not marked as a "DOWN" or "CANCEL" event,
         // then reset our internal state, and fire the "gesture ended" event
         if (idle && enabled) {
            endGesture();
         }

         // if the last event we got was was "a group of taps", but there are a different number of taps now,
         // then end the gesture and wait for the next 'DOWN'
         if (event.getPointerCount() != this.pointerCount) {
            // Only four count changes are expected: a DOWN that adds one pointer, any
            // POINTER_DOWN, any POINTER_UP, and an UP that removes one. For example, with 2
            // tracked, a POINTER_DOWN carrying 3 pointers keeps the gesture, while a MOVE carrying
            // 3 ends it.
            boolean shouldCancel = true;

            int newPointerCount = event.getPointerCount();
            int oldPointerCount = this.pointerCount;

            if (oldPointerCount + 1 == newPointerCount && event.getActionMasked() == MotionEvent.ACTION_DOWN)
               shouldCancel = false;
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) shouldCancel = false;

            if (oldPointerCount - 1 == newPointerCount && event.getActionMasked() == MotionEvent.ACTION_UP)
               shouldCancel = false;
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) shouldCancel = false;

            if (this.enabled && shouldCancel) endGesture();
         }

         // Unlike endGesture, reset leaves idle true, so the pointer handling below is skipped.
         if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            this.reset();
         }
      }

      if (!idle) {
         int action = event.getActionMasked();

         // if we are not processing an ACTION_POINTER_UP event, we should remove pointers
         // that have been marked as "ENDED" by previous touch events
         // pointers will not be 'removed' until we are ready to do so
         if (action != MotionEvent.ACTION_POINTER_UP) {
            for (int i = 0; i < pointerCount; ++i) {
               if (pointers[i].phase == PHASE_ENDED) {
                  removePointerAt(i);
                  --i;
               }
            }
         }

         if (action != MotionEvent.ACTION_UP) {
            for (int i = 0; i < pointerCount; ++i) {
               if (pointers[i].phase == MotionEvent.ACTION_UP) {
                  removePointerAt(i);
                  --i;
               }
            }
         }

         // For MOVE the action index is 0, so primaryIndex then follows the event's first pointer.
         int actionIndex = event.getActionIndex();
         int id = event.getPointerId(actionIndex);
         int oldIndex = findPointerIndex(id);

         int eventIndex = 0;
         switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
               // An up for an untracked id is ignored. The slot is updated and then marked ended,
               // and it stays in the table with its final position until a later event removes it.
               if (oldIndex >= 0) {
                  updatePointer(event, actionIndex);
                  pointers[oldIndex].phase = PHASE_ENDED;
               }
               break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
               // A down for an id already tracked reuses its slot; otherwise a free slot is
               // claimed whether or not the tracker is enabled.
               int freeIndex = oldIndex;
               if (freeIndex < 0) {
                  freeIndex = findFreePointerSlot();
               }

               pointers[freeIndex].reset();
               pointers[freeIndex].phase = PHASE_BEGAN;
               pointers[freeIndex].id = id;

               tmpCoordsB[0] = event.getX(actionIndex);
               tmpCoordsB[1] = event.getY(actionIndex);

               pointers[freeIndex].current.set(tmpCoordsB[0], tmpCoordsB[1]);
               pointers[freeIndex].previous.set(event.getX(actionIndex), event.getY(actionIndex));

               break;
            case MotionEvent.ACTION_MOVE:
               // MOVE carries every active pointer, so each one is updated or, when enabled, newly
               // claimed.
               for (eventIndex = 0; eventIndex < event.getPointerCount(); ++eventIndex) {
                  updatePointer(event, eventIndex);
               }

               break;
            default:
               break;
         }

         // Recorded after the update so primaryIndex points at the slot just begun, moved or
         // ended.
         actionType = event.getActionMasked();
         primaryIndex = findPointerIndex(event.getPointerId(event.getActionIndex()));
      }
   }

   /**
    * Accumulates the source's base-matrix scale onto its own scale; for example, other.scale 2 and
    * a base matrix scaling by 3 give 6. preConcat makes transform apply other.baseMatrix before
    * other.transform.
    */
   public final void mergeFrom(TouchTracker other) {
      scale = measureScale(other.baseMatrix) * other.scale;
      transform.set(other.transform);
      transform.preConcat(other.baseMatrix);

      if (other.actionType == MotionEvent.ACTION_DOWN) {
         this.reset();
         this.idle = false;
      }

      {
         // if we are in a completed state, but this touch was not marked as a "DOWN" or "CANCEL" event,
         // then reset our internal state, and fire the "gesture ended" event
         if (idle && enabled) {
            endGesture();
         }

         // if the last event we got was was "a group of taps", but there are a different number of taps now,
         // then end the gesture and wait for the next 'DOWN'
         if (other.pointerCount != this.pointerCount && enabled) {
            // Unlike onTouch, any difference in pointer count ends the gesture while enabled.
            endGesture();
         }

         if (other.actionType == MotionEvent.ACTION_CANCEL) {
            this.reset();
         }
      }

      if (!idle) {
         this.actionType = other.actionType;
         this.primaryIndex = other.primaryIndex;

         this.pointerCount = other.pointerCount;
         for (int i = 0; i < pointerCount; ++i) {
            // Positions arrive through getPointerPosition, so they are already mapped by
            // other.baseMatrix, while previous is copied unmapped.
            other.getPointerPosition(i, pointers[i].current);

            pointers[i].previous.setFrom(other.pointers[i].previous);
            pointers[i].phase = other.pointers[i].phase;
            pointers[i].changed = other.pointers[i].changed;
            pointers[i].id = other.pointers[i].id;
         }
      }
   }

   public final boolean isPointerActive(int index) {
      // A negative index, such as a primaryIndex of -1, reads as inactive; the index is not
      // checked against pointerCount.
      return index >= 0 && pointers[index].phase != PHASE_ENDED;
   }

   public final void getPointerPosition(int i, Vector2D out) {
      // Uses the per-instance scratchCoords, so calls on different trackers do not share a buffer.
      scratchCoords[0] = pointers[i].current.x;
      scratchCoords[1] = pointers[i].current.y;

      baseMatrix.mapPoints(scratchCoords);

      out.x = scratchCoords[0];
      out.y = scratchCoords[1];
   }

   /**
    * Returns the slot holding the given pointer id, or -1.
    */
   private int findPointerIndex(int pointerId) {
      // Only the live range is searched, so freed slots past pointerCount never match.
      for (int i = 0; i < pointerCount; ++i) {
         if (pointers[i].id == pointerId) {
            return i;
         }
      }

      return -1;
   }
}
