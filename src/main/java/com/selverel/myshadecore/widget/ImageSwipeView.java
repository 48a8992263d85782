/*
 * An ImageView that turns fling gestures into one of four direction codes and reports each to a
 * registered SwipeListener. Each constructor builds a GestureDetector. Every touch event goes
 * through normal view dispatch first and then to that detector. The detector's inner listener
 * picks the axis with the larger displacement, and the value dispatchTouchEvent returns comes from
 * the detector, not from the view.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageSwipeView extends ImageView{

    /**
     * Built by initGestures in every constructor, so it is non-null once the view exists.
     */
    GestureDetector gestureDetector;
    /**
     * May be null; onFling checks it before each call, so without a listener every fling is
     * ignored and reported as unhandled.
     */
    SwipeListener swipeListener;

    public void setSwipeListener(SwipeListener swipeListener){
        this.swipeListener = swipeListener;
    }

    public ImageSwipeView(Context context) {
        super(context);
        initGestures();
    }

    public ImageSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public ImageSwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures();
    }

    private void initGestures(){
        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener());
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event){
        // The superclass result is discarded. Normal view handling still runs, but whether the
        // event counts as handled is decided only by the gesture detector.
        super.dispatchTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    public interface SwipeListener {
        void onSwipe(int direction);
    }

    /**
     * Plain int constants passed to SwipeListener.onSwipe; the constructor is protected, so no
     * outside instances are created.
     */
    public static final class Direction
    {
        public static final int UP = 1;
        public static final int DOWN = 2;
        public static final int LEFT = 3;
        public static final int RIGHT = 4;
        private static final int[] VALUES = new int[]{UP, DOWN, LEFT, RIGHT};

        public static int[] values()
        {
            // Hands out a copy so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected Direction()
        {
        }
    }

    /**
     * A non-static inner class, so it can read the enclosing view's swipeListener.
     */
    final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public final boolean onDown(final MotionEvent event)
        {
            // Claiming ACTION_DOWN makes dispatchTouchEvent report it as handled, so the rest of
            // the gesture keeps arriving and onFling can fire.
            return true;
        }

        @Override
        public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
        {
            final float deltaX = e2.getX() - e1.getX();
            final float deltaY = e2.getY() - e1.getY();

            boolean result = false;

            // handle vertical
            if (ImageSwipeView.this.swipeListener != null
                    && Math.abs(deltaY) > Math.abs(deltaX)
                    && Math.abs(deltaY) > 5
                    && Math.abs(velocityY) > 5)
            {
                // Vertical wins only when |deltaY| is strictly larger; a perfect diagonal falls to
                // the horizontal branch, which uses >=. Example: deltaX 30, deltaY -120, velocityY
                // -900 reports UP, because screen y grows downward.
                if (deltaY > 0)
                {
                    ImageSwipeView.this.swipeListener.onSwipe(Direction.DOWN);
                }
                else
                {
                    ImageSwipeView.this.swipeListener.onSwipe(Direction.UP);
                }
                result = true;
            }
            // handle horizontal swipes
            else if (ImageSwipeView.this.swipeListener != null
                    && Math.abs(deltaX) >= Math.abs(deltaY)
                    && Math.abs(deltaX) > 5
                    && Math.abs(velocityX) > 5)
            {
                // Example: deltaX 200, deltaY 50, velocityX 1500 reports RIGHT; deltaX -200 would
                // report LEFT.
                if (deltaX > 0)
                {
                    ImageSwipeView.this.swipeListener.onSwipe(Direction.RIGHT);
                }
                else
                {
                    ImageSwipeView.this.swipeListener.onSwipe(Direction.LEFT);
                }
                result = true;
            }

            // False when there is no listener, or when the distance or velocity on the dominant
            // axis is 5 or less.
            return result;
        }
    }

}
