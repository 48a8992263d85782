/*
 * Extends DrawerLayout so that optional left and right handle views open drawers by tap or drag.
 * onInterceptTouchEvent claims a single-pointer gesture that starts inside a handle's bounds.
 * onTouchEvent then shifts the event so the drag seems to start at the matching screen edge, and
 * turns a short press-release into a click on the handle. It installs its own DrawerStateListener
 * and rejects any other listener given to setDrawerListener, pointing callers to
 * setSmartDrawerListener.
 */
package com.selverel.libs.modipage;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.selverel.geometry.Vector2D;
import com.selverel.utils.DeviceInfo;

public class SmartDrawerLayout extends DrawerLayout
{
    static final String TAG = SmartDrawerLayout.class.getSimpleName();

    /**
     * Squared so onTouchEvent can compare squared distances without a square root. If 10 dp is 20
     * px the limit is 400, and a release 12 px across and 15 px down (144 + 225 = 369) still
     * counts as a click.
     */
    static final float touchSlopSquared = DeviceInfo.dpToPixels(10) * DeviceInfo.dpToPixels(10);

    /**
     * Set by onInterceptTouchEvent for the current gesture and read by onTouchEvent.
     */
    boolean leftHandlePressed, rightHandlePressed;

    View leftHandle, rightHandle;
    Rect leftHandleBounds, rightHandleBounds;

    boolean fadeOutEnabled;

    Vector2D downPoint, upPoint;

    DrawerLayout.DrawerListener drawerListener;
    SmartDrawerListener smartListener;

    public SmartDrawerLayout(Context context)
    {
        super(context);
        init();
    }

    public SmartDrawerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        fadeOutEnabled = false;

        downPoint = new Vector2D();
        upPoint = new Vector2D();

        // A zero-alpha scrim, so content is not dimmed behind an open drawer.
        setScrimColor(0x00000000);

        drawerListener = new DrawerStateListener(this);
        setDrawerListener(drawerListener);
    }

    /**
     * Fades from full to no opacity over one second, starting after ten seconds and holding the
     * faded state when done.
     */
    AlphaAnimation getFadeOutAnimation()
    {
        AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(1000);
        a.setFillAfter(true);
        a.setStartOffset(10000L);
        return a;
    }

    @Override
    public void setDrawerListener(DrawerLayout.DrawerListener listener)
    {
        // init passes its own DrawerStateListener through here, so only that listener is accepted.
        if (listener != drawerListener)
        {
            throw new RuntimeException("You must use setSmartDrawerListener instead");
        }
        else
        {
            super.setDrawerListener(listener);
        }
    }

    public void setEnableHandleFadeOut(boolean enabled)
    {
        fadeOutEnabled = enabled;
    }

    public void setSmartDrawerListener(SmartDrawerListener listener)
    {
        this.smartListener = listener;
    }

    public void setLeftHandle(View handle)
    {
        leftHandle = handle;
        if (leftHandle != null)
        {
            if (leftHandleBounds == null)
            {
                leftHandleBounds = new Rect();
            }
            leftHandle.setClickable(true);
            leftHandle.setOnClickListener(new LeftDrawerToggleListener(this));
        }
    }

    public void setRightHandle(View handle)
    {
        rightHandle = handle;
        if (rightHandle != null)
        {
            if (rightHandleBounds == null)
            {
                rightHandleBounds = new Rect();
            }
            rightHandle.setClickable(true);
            rightHandle.setOnClickListener(new RightDrawerToggleListener(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        // Handle flags persist through the gesture because, once onInterceptTouchEvent returns
        // true, the rest of the gesture comes straight here without another intercept call.
        if (leftHandlePressed || rightHandlePressed)
        {
            if (action == MotionEvent.ACTION_DOWN)
            {
                downPoint.set(x, y);
            }
            boolean isClick = false;
            if (action == MotionEvent.ACTION_UP)
            {
                upPoint.set(x, y);
                // A release within the slop of the press counts as a tap: the drawer drag is
                // cancelled and the handle's click runs instead.
                if (downPoint.distanceSquaredTo(upPoint) < touchSlopSquared)
                {
                    isClick = true;
                    // cancel gesture
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }

            if (leftHandlePressed)
            {
                // Shifts the touch so the press lands at x = 0, the left edge; a press at x = 40
                // dragged to x = 140 is reported at x = 100.
                event.setLocation(x - downPoint.x, y);  // adjust location
                if (isClick)
                {
                    leftHandle.performClick();
                }
            }
            if (rightHandlePressed)
            {
                // Shifts the touch so the press lands at getWidth(), the right edge; with width
                // 1080, a press at 1000 dragged to 900 is reported at 980.
                event.setLocation(getWidth() - downPoint.x + x, y);  // adjust location
                if (isClick)
                {
                    rightHandle.performClick();
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Flags are cleared on each intercept call so a press from an earlier gesture cannot carry
        // over.
        leftHandlePressed = false;
        rightHandlePressed = false;

        // Only single-pointer touches can grab a handle. Bounds are read fresh each time from the
        // handle's layout position, which is relative to its parent, so they match this layout's
        // coordinates only when that parent shares its origin.
        if (event.getPointerCount() == 1)
        {
            if (leftHandle != null)
            {
                leftHandleBounds.left = leftHandle.getLeft();
                leftHandleBounds.right = leftHandle.getRight();
                leftHandleBounds.top = leftHandle.getTop();
                leftHandleBounds.bottom = leftHandle.getBottom();
                if (leftHandleBounds.contains(x, y))
                {
                    leftHandlePressed = true;
                }
            }
            if (rightHandle != null)
            {
                rightHandleBounds.left = rightHandle.getLeft();
                rightHandleBounds.right = rightHandle.getRight();
                rightHandleBounds.top = rightHandle.getTop();
                rightHandleBounds.bottom = rightHandle.getBottom();
                if (rightHandleBounds.contains(x, y))
                {
                    rightHandlePressed = true;
                }
            }
        }

        // Claiming the gesture on a handle hit routes it to onTouchEvent instead of the handle's
        // own click handling.
        return leftHandlePressed || rightHandlePressed || super.onInterceptTouchEvent(event);
    }

    public static interface SmartDrawerListener
    {
        void onDrawerStateChanged(int newState);

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
