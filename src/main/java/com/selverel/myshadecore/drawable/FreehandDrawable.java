package com.selverel.myshadecore.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.selverel.geometry.Vector2D;
import com.selverel.utils.DeviceInfo;

/**
 * Collects all touch strokes into one Path, drawn as a red 2 dp line.
 */
public class FreehandDrawable extends Drawable {
    /** The log tag. */
    static final String logTag       = FreehandDrawable.class.getSimpleName();

    /** The drawable path. */
    public Path         path;

    /** The last point. */
    Vector2D            lastPoint;

    /** The stroke paint. */
    Paint               strokePaint  = new Paint();

    /** Are we drawing? */
    boolean             drawing;

    /** Whether the path still has to be joined to the last point. */
    boolean             pendingMove;

    public FreehandDrawable() {
        super();

        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.RED);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeWidth(DeviceInfo.dpToPixels(2));
        this.path = new Path();
        this.lastPoint = new Vector2D();
        this.drawing = false;
        this.pendingMove = false;
    }

    /**
     * Handle new element touch.
     * 
     * @param x
     *            x coordinate of the touch.
     * @param y
     *            Y coordinate of the touch.
     * @param event
     *            The touch action.
     * 
     * @return True
     */
    public final boolean handleTouch(float x, float y, int event) {
        // Returns true for every event, so the caller treats all of them as consumed.
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                // starting touch at point x,y
                drawing = true;
                pendingMove = true;

                // record first point
                lastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // ending touch at point x,y
                endStroke();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    // ongoing touch at point x,y

                    // smooth the new point towards the last one
                    float nX = (0.9f) * lastPoint.x + (0.1f) * x;
                    float nY = (0.9f) * lastPoint.y + (0.1f) * y;

                    // only extend the path when either offset is non-zero
                    if ((nX - lastPoint.x) != 0.0f || (nY - lastPoint.y) != 0.0f) {
                        // The first move after a down starts the path, or joins the previous
                        // stroke with a straight line, so all strokes stay in one path.
                        if (pendingMove) {
                            // first move, setup path properly
                            if (path.isEmpty()) {
                                path.moveTo(lastPoint.x, lastPoint.y);
                            } else {
                                // continued stroke, connect to the existing path
                                path.lineTo(lastPoint.x, lastPoint.y);
                            }
                            pendingMove = false;
                        }

                        // setup the path
                        path.quadTo(lastPoint.x, lastPoint.y, (lastPoint.x + nX) / 2f,
                                (lastPoint.y + nY) / 2f);

                        // remember this point
                        lastPoint.set(nX, nY);

                        // quadTo uses the last point as control and ends halfway to the new one,
                        // so the path always lags at a midpoint.
                        invalidateSelf();
                    }
                }
                break;
            default:
                // don't care (nothing happens, just eat the event)
                break;
        }

        return true;
    }

    /** Clean up the freehand drawing from last touch flags. */
    public final void endStroke() {
        // A second call does nothing, because drawing is already cleared.
        if (drawing) {
            drawing = false;

            // This line closes the gap between the last midpoint and the final smoothed point. A
            // down with no moves adds nothing.
            if (!pendingMove) {
                // last drawing went on, close the stroke
                path.lineTo(lastPoint.x, lastPoint.y);
            }
            pendingMove = false;
            invalidateSelf();
        }
    }

    // -------------------------------------------------------------------
    // Drawing

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        // do nothing
    }
}
