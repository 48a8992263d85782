/*
 * Takes a touch stream away from its children once the finger has moved vertically more than 10 dp
 * from where it went down, in either direction. It then reports the signed vertical offset from
 * that point to a VSwipeListener on each move and signals the end on up or cancel.
 * onInterceptTouchEvent records the down point and sets the swiping flag that onTouchEvent checks,
 * and both share downY and the last position. setVSwipeListener must be called before touches
 * arrive, because onTouchEvent calls the listener directly.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.selverel.utils.DeviceInfo;

public class RelativeVSwipeLayout extends RelativeLayout {
    public interface VSwipeListener {
        void onSwipeMove(float deltaY);
        void onSwipeEnd();
    }

    VSwipeListener listener;
    public void setVSwipeListener(VSwipeListener listener) {
        this.listener = listener;
    }

    GestureDetector gestureDetector;
    boolean swiping = false;
    /**
     * downX and downY mark where the gesture began, lastX and lastY the latest position, and
     * totalDeltaY the absolute vertical distance from the down point.
     */
    float downX, downY, lastX, lastY, totalDeltaY;

    public RelativeVSwipeLayout(Context context) {
        super(context);
        this.initialize();
    }

    public RelativeVSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public RelativeVSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    private void initialize() {
        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener());
        swiping = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onInterceptTouchEvent(event);
        boolean intercept = false;
        // The 10 dp threshold is converted to pixels through DeviceInfo on every event.
        float moveThreshold = DeviceInfo.dpToPixels(10);
        int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_DOWN) {
            // Each down resets the gesture: swiping becomes true and the distance returns to zero,
            // so a new touch never inherits an earlier offset.
            swiping = true;
            downX = event.getX();
            downY = event.getY();
            totalDeltaY = 0;
        } else if(action == MotionEvent.ACTION_MOVE && swiping) {
            lastX = event.getX();
            lastY = event.getY();
            // This takes the vertical distance from the down point, so small drift across
            // several moves does not add up past the threshold.
            totalDeltaY = Math.abs(lastY-downY);

            //intercept once the vertical movement from the down point passes the threshold
            if (totalDeltaY > moveThreshold) { intercept=true; }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Intercepting here on up or cancel past the threshold makes Android send
            // ACTION_CANCEL to the child that held the gesture.
            lastX = event.getX();
            lastY = event.getY();
            swiping = false;
            totalDeltaY = Math.abs(lastY-downY);

            //intercept once the vertical movement from the down point passes the threshold
            if (totalDeltaY > moveThreshold) { intercept=true; }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);

        float moveThreshold = DeviceInfo.dpToPixels(5);

        int action = MotionEventCompat.getActionMasked(event);

        if(action == MotionEvent.ACTION_MOVE && swiping) {
            lastX = event.getX();
            lastY = event.getY();
            // The offset is signed: with the finger down at y=200, a move to y=150 gives
            // onSwipeMove(-50), so upward is negative.
            listener.onSwipeMove(lastY-downY);
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            lastX = event.getX();
            lastY = event.getY();
            // Clearing swiping means move events reach the listener only between a down and the
            // next up or cancel.
            swiping = false;
            listener.onSwipeEnd();
        }

        // Returning true keeps this view as the target for the rest of the gesture.
        return true;
    }

    final class SwipeGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            float xMovement = end.getX() - start.getX();
            float yMovement = end.getY() - start.getY();

            if (listener != null && Math.abs(yMovement) > Math.abs(xMovement) && Math.abs(yMovement) > 5) {
                Math.abs(velocityY);
            }

            return false;
        }
    }
}
