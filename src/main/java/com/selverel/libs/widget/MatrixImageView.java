package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.geometry.Vector2D;
import com.selverel.libs.tracking.TouchTracker;
import com.selverel.libs.tracking.TrackingController;

/**
 * A view showing content of a given size through a matrix (content to view coordinates) that the
 * user pans and zooms by touch, through libs.tracking. Subclasses draw the content with the matrix
 * they get in onMatrixChanged.
 */
public class MatrixImageView extends View implements TrackingController.ResultListener, TrackingController.ResetListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(MatrixImageView source, Matrix matrix);
    }

    /**
     * As android:scaleType numbers it: 3 (fitCenter) shows the whole content centred; any other
     * value shows it centred at its own size.
     */
    public int scaleMode = 3;
    public boolean touchEnabled = true;

    protected final Matrix innerMatrix = new Matrix();
    private final Matrix gestureBase = new Matrix();
    private final TouchTracker tracker = new TouchTracker();
    private final TrackingController controller = new TrackingController();
    private OnMatrixChangedListener listener;
    private int contentWidth;
    private int contentHeight;
    private int minTouches = 1;
    private int gesturePointers;
    private float minZoom = 0;
    private float maxZoom = Float.MAX_VALUE;

    public MatrixImageView(Context context) {
        super(context);
        init();
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        controller.reset();
        controller.setResultListener(this);
        controller.setResetListener(this);
    }

    public void setOnMatrixChangedListener(OnMatrixChangedListener listener) {
        this.listener = listener;
    }

    public OnMatrixChangedListener getOnMatrixChangedListener() {
        return listener;
    }

    /**
     * Gestures with fewer pointers than this leave the matrix alone.
     */
    public void setMinTouches(int minTouches) {
        this.minTouches = minTouches;
    }

    public void setMinZoom(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * View pixels per content pixel.
     */
    public float getZoom() {
        return TouchTracker.measureScale(innerMatrix);
    }

    /**
     * Sets the matrix, as MatrixSync does to keep views in step.
     */
    public void setInnerTransformMatrix(Matrix matrix) {
        innerMatrix.set(matrix);
        onMatrixChanged(innerMatrix);
    }

    /**
     * Places the content in the view as scaleMode says.
     */
    public void resetMatrix() {
        innerMatrix.reset();
        if (contentWidth > 0 && contentHeight > 0) {
            float scale = 1;
            if (scaleMode == 3) {
                scale = Math.min((float) getWidth() / contentWidth, (float) getHeight() / contentHeight);
            }
            innerMatrix.postScale(scale, scale);
            innerMatrix.postTranslate((getWidth() - contentWidth * scale) / 2, (getHeight() - contentHeight * scale) / 2);
        }
        onMatrixChanged(innerMatrix);
    }

    /**
     * Called whenever the matrix changes; redraws and tells the listener.
     */
    public void onMatrixChanged(Matrix coordinateTransform) {
        invalidate();
        if (listener != null) {
            listener.onMatrixChanged(this, coordinateTransform);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        resetMatrix();
    }

    /**
     * The tracker sees every event, also those a subclass handles itself, so that a gesture that
     * a subclass passes on partway through is known from its first pointer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            tracker.onTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        gesturePointers = event.getPointerCount();
        controller.update(tracker);
        return true;
    }

    @Override
    public void onReset() {
        gestureBase.set(innerMatrix);
    }

    /**
     * position and scale are counted from the start of the gesture, the scale about center.
     */
    @Override
    public void onResult(Vector2D position, double scale, Vector2D center) {
        if (gesturePointers < minTouches) {
            return;
        }
        Matrix matrix = new Matrix(gestureBase);
        float zoom = TouchTracker.measureScale(gestureBase) * (float) scale;
        float factor = (float) scale * Math.max(minZoom, Math.min(maxZoom, zoom)) / zoom;
        matrix.postScale(factor, factor, center.x, center.y);
        matrix.postTranslate(position.x, position.y);
        innerMatrix.set(matrix);
        onMatrixChanged(innerMatrix);
    }
}
