/*
 * A zoomable image view that lets the user paint or erase an ALPHA_8 mask with a finger, or draw a
 * freehand outline in its place. onMatrixChanged keeps copies of the view matrix and its inverse.
 * Touches are mapped into content space with the inverse, and onDraw concatenates the forward
 * matrix, so both drawables work in content coordinates. Brush width is kept in screen pixels and
 * rescaled by the current zoom whenever the matrix changes or a touch arrives. resizeMask must run
 * before setMask, because it creates the mask canvas that setMask draws on. Gestures with two
 * fingers, or that start outside the content, go to the base class instead.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selverel.geometry.MathUtils;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.widget.MatrixImageView;
import com.selverel.myshadecore.drawable.BrushDrawable;
import com.selverel.myshadecore.drawable.FreehandDrawable;

public class MaskPaintView extends MatrixImageView {

    static final String TAG = MaskPaintView.class.getSimpleName();

    /**
     * True while the current gesture belongs to the base class rather than to painting.
     * ACTION_DOWN sets it from the content bounds, and a second pointer or ACTION_CANCEL forces it
     * on.
     */
    boolean passThrough;
    /**
     * The brush icon is drawn only while this is true.
     */
    private boolean touching;
    boolean drawOutline;
    /**
     * Kept in screen pixels and never negative; toCanvasScale converts it to content units.
     */
    private float brushSize;

    BrushDrawable maskDrawable;
    FreehandDrawable outlineDrawable;

    /**
     * A reused two-element buffer for mapping touch points, so no array is allocated per event.
     */
    float[] touchPoint;
    Matrix transform = new Matrix();
    Matrix inverseTransform = new Matrix();

    private Drawable brushIcon;
    /**
     * -1 means no zoom has been recorded yet; while it stays -1, toCanvasScale returns 0.
     */
    private float lastZoom = -1;

    public MaskPaintView(Context context) {
        super(context);
        init();
    }

    public MaskPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskDrawable = new BrushDrawable();
        // The callbacks route each drawable's invalidateSelf to invalidateDrawable, which redraws
        // this whole view.
        maskDrawable.setCallback(this);
        outlineDrawable = new FreehandDrawable();
        outlineDrawable.setCallback(this);
        transform = new Matrix();
        inverseTransform = new Matrix();
        touchPoint = new float[2];
        passThrough = false;
    }

    public final boolean resizeMask(int desiredWidth, int desiredHeight) {
        // The width is rounded up to a multiple of 4, so a desired width of 1001 gives 1004; the
        // height is used as given.
        int targetWidth = MathUtils.roundUpToMultipleOf4(desiredWidth);
        boolean success = false;
        try {
            BrushDrawable brush = maskDrawable;
            // Release previous bitmaps whose size no longer matches
            if (brush.maskBitmap != null
                    && (brush.maskBitmap.getHeight() != desiredHeight || brush.maskBitmap.getWidth() != targetWidth)) {
                // The canvas is dropped together with the bitmap it draws into, so a later step
                // cannot paint into a recycled bitmap.
                brush.maskCanvas = null;
                brush.maskBitmap.recycle();
                brush.maskBitmap = null;
            }
            if (brush.outputBitmap != null
                    && (brush.outputBitmap.getHeight() != desiredHeight || brush.outputBitmap.getWidth() != targetWidth)) {
                brush.outputBitmap.recycle();
                brush.outputBitmap = null;
                brush.outputCanvas = null;
            }
            // For a zero or negative size, all four bitmap and canvas fields end up null and no
            // bitmap is made, yet the method still reports success.
            if (targetWidth > 0 && desiredHeight > 0) {
                if (brush.maskBitmap == null) {
                    brush.maskBitmap = BitmapUtils.createBitmap(targetWidth, desiredHeight, Bitmap.Config.ALPHA_8);
                }
                if (brush.outputBitmap == null) {
                    brush.outputBitmap = BitmapUtils.createBitmap(targetWidth, desiredHeight, Bitmap.Config.ALPHA_8);
                }
                // The canvases are rebuilt and cleared even when the bitmaps were kept, so every
                // call wipes the painted mask, including calls with an unchanged size.
                brush.maskCanvas = new Canvas(brush.maskBitmap);
                brush.maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                brush.outputCanvas = new Canvas(brush.outputBitmap);
                brush.outputCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                brush.updateMask();
            } else {
                brush.maskBitmap = null;
                brush.maskCanvas = null;
                brush.outputBitmap = null;
                brush.outputCanvas = null;
            }
            success = true;
        }
        catch (OutOfMemoryError ex) {
            // After an OutOfMemoryError, whatever bitmaps were already assigned stay in place, and
            // the bounds and content size below are still applied.
            success = false;
        }
        // The bounds and content size use the rounded width, so the drawables, the content area
        // and the bitmaps all agree.
        maskDrawable.setBounds(0, 0, targetWidth, desiredHeight);
        outlineDrawable.setBounds(0, 0, targetWidth, desiredHeight);
        setContentSize(targetWidth, desiredHeight);
        invalidate();

        // Need to also tell it to re-center if the size changes
        if (getWidth() > 0 && getHeight() > 0) {
            // Runs only once the view has been laid out. Recording the zoom here lets
            // toCanvasScale return real sizes.
            resetMatrix();
            lastZoom = getZoom();
        }
        return success;
    }

    public Bitmap getMask() {
        // Returns a copy of outputBitmap, so the caller's bitmap does not change as painting
        // continues.
        return BitmapUtils.copyBitmap(maskDrawable.outputBitmap);
    }

    public void setDrawOutline(boolean enable) {
        drawOutline = enable;
        invalidate();
    }

    public void setIsErase(boolean isErase) {
        // The flag is copied into each new path at ACTION_DOWN, so a change applies from the next
        // stroke on.
        maskDrawable.enabled = isErase;
    }

    public void setBrushSize(float size) {
        if (size < 0.f) {
            size = 0.f;
        }
        // Example: a size of 40 at zoom 2 gives a stroke length of 20 content pixels.
        maskDrawable.strokeLength = toCanvasScale(size);
        brushSize = size;
    }

    public void setBlurPercentage(float value) {
        maskDrawable.setBlurScale(value);
    }

    public void setMask(Bitmap bm) {
        BrushDrawable brush = maskDrawable;
        // Clears the whole mask and then draws bm unscaled at the origin; maskCanvas exists only
        // after resizeMask has created it.
        brush.maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (bm != null) {
            brush.maskCanvas.drawBitmap(bm, 0.0F, 0.0F, brush.bitmapPaint);
        }
        brush.updateMask();
    }

    public void setMaskColor(int color) {
        maskDrawable.setTintColor(color);
    }

    public void setBrushIcon(Drawable drawable) {
        brushIcon = drawable;
    }

    private void refreshBrushSize() {
        maskDrawable.strokeLength = toCanvasScale(brushSize);
    }

    @Override
    public final void onMatrixChanged(final Matrix coordinateTransform) {
        super.onMatrixChanged(coordinateTransform);
        float[] values = new float[9];
        coordinateTransform.getValues(values);
        coordinateTransform.invert(inverseTransform);
        // From here on, touch mapping and onDraw use the new matrix. Brush size is recomputed
        // because the zoom may have changed.
        transform.set(coordinateTransform);
        refreshBrushSize();
    }

    @Override
    public void invalidateDrawable(final Drawable drawable) {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Recording the zoom at the first layout is what lets toCanvasScale produce nonzero sizes.
        lastZoom = getZoom();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        final int saveCount = canvas.save();
        // The forward matrix is concatenated between save and restore, so content-space drawing
        // lands on screen at the current pan and zoom.
        canvas.concat(transform);

        if (drawOutline) {
            outlineDrawable.draw(canvas);
        } else {
            maskDrawable.draw(canvas);
        }
        // The icon's bounds were set in content coordinates in onTouchEvent, so after the concat
        // it appears under the finger.
        if (touching && brushIcon != null) {
            brushIcon.draw(canvas);
        }
        getZoom();

        canvas.restoreToCount(saveCount);
    }

    /**
     * Divides screen size by the current zoom, with a floor of 1. Example: size 10 at zoom 4 gives
     * 2.5, and size 2 at zoom 4 gives 1. It returns 0 until a zoom has been recorded.
     */
    private float toCanvasScale(float size) {
        final float scaledSize;
        if (lastZoom == -1) {
            scaledSize = 0;
        } else {
            double scale = size / getZoom();
            scaledSize = Math.max((float) scale, 1f);
        }
        return scaledSize;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }

        int action = event.getActionMasked();

        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        // Converts the screen point into mask and content coordinates.
        inverseTransform.mapPoints(touchPoint);

        float px = touchPoint[0];
        float py = touchPoint[1];

        // Once a second finger lands, the gesture stays with the base class until the next
        // single-finger ACTION_DOWN recomputes passThrough.
        if (event.getPointerCount() >= 2) {
            passThrough = true;
            touching = false;
        } else if (event.getPointerCount() == 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Valid content pixels run from 0 to width-1. With 1004-wide content, a point
                // mapped to px 1004 starts a pass-through gesture.
                passThrough = px < 0 || py < 0 || px >= getContentWidth() || py >= getContentHeight();
            }
            touching = true;
        }
        if (action == MotionEvent.ACTION_UP) {
            touching = false;
        }
        if (brushIcon != null) {
            // Example: brushSize 40 at zoom 2 gives a half-size of 10 content pixels, so the icon
            // is a 20x20 box centred on the touch.
            float scaledSize = brushSize / 2.f;
            scaledSize = toCanvasScale(scaledSize);
            final int left = (int) (px - scaledSize);
            final int right = (int) (px + scaledSize);
            final int top = (int) (py - scaledSize);
            final int bottom = (int) (py + scaledSize);

            final Rect iconRect = new Rect(left, top, right, bottom);
            brushIcon.setBounds(iconRect);
        }
        // Re-applied on each event so the stroke width follows any zoom change made by the base
        // class.
        refreshBrushSize();

        if (action == MotionEvent.ACTION_CANCEL) {
            passThrough = true;
            touching = false;
        }

        // Before the base class takes over, any stroke in progress is ended. A mask stroke that
        // never moved is removed by rolling back the ring-buffer counters, and currentIndex wraps
        // to maxPaths-1 below 0. Any other stroke is finished at its last point.
        if (passThrough) {
            if (drawOutline) {
                outlineDrawable.endStroke();
            } else {
                BrushDrawable brush = maskDrawable;
                if (brush.drawing) {
                    brush.drawing = false;
                    if (brush.lastPoint.x == brush.startPoint.x && brush.lastPoint.y == brush.startPoint.y) {
                        // a stroke that never moved is discarded
                        brush.currentPath.reset();
                        brush.pathCount--;
                        brush.currentIndex--;
                        if (brush.currentIndex < 0) {
                            brush.currentIndex = brush.maxPaths - 1;
                        }
                    } else {
                        brush.currentPath.lineTo(brush.lastPoint.x, brush.lastPoint.y);
                        brush.invalidateSelf();
                    }
                }
            }
            return super.onTouchEvent(event);
        }

        // Batched historical samples are fed only to the outline drawable; the brush uses just the
        // latest point, because its moves are smoothed and thinned anyway.
        final int historySize = event.getHistorySize();

        if (drawOutline) {
            for (int i = 0; i < historySize; i++) {
                touchPoint[0] = event.getHistoricalX(i);
                touchPoint[1] = event.getHistoricalY(i);
                inverseTransform.mapPoints(touchPoint);
                float historicalX = touchPoint[0];
                float historicalY = touchPoint[1];
                outlineDrawable.handleTouch(historicalX, historicalY, action);
            }
            // The outline drawable's result decides whether the event counts as consumed.
            return outlineDrawable.handleTouch(px, py, action);
        } else {
            BrushDrawable brush = maskDrawable;
            switch (action) {
                // paths works as a ring of maxPaths slots. If maxPaths were 3, the fourth stroke
                // would wrap to slot 0. Because pathCount would then equal 3, the old slot-0 path
                // is first drawn permanently into maskCanvas before the slot is reset.
                case MotionEvent.ACTION_DOWN:
                    brush.drawing = true;
                    brush.pathCount++;
                    if (brush.pathCount > brush.maxPaths) {
                        brush.pathCount = brush.maxPaths;
                    }
                    brush.currentIndex++;
                    if (brush.currentIndex >= brush.maxPaths) {
                        brush.currentIndex = 0;
                    }
                    brush.currentPath = brush.paths[brush.currentIndex];
                    if (brush.pathCount == brush.maxPaths) {
                        // the oldest stroke gets reused, so draw it into the mask first
                        brush.preparePaint(brush.currentPath);
                        brush.maskCanvas.drawPath(brush.currentPath, brush.pathPaint);
                    }
                    brush.currentPath.reset();
                    // Erase mode and width are fixed per stroke at the moment it starts.
                    brush.currentPath.erase = brush.enabled;
                    brush.currentPath.strokeWidth = Math.max(brush.strokeLength, 1.0F);
                    brush.currentPath.moveTo(px, py);
                    brush.startPoint.set(px, py);
                    brush.lastPoint.set(px, py);
                    brush.invalidateSelf();
                    break;
                case MotionEvent.ACTION_UP:
                    if (brush.drawing) {
                        brush.drawing = false;
                        if (brush.lastPoint.x == brush.startPoint.x && brush.lastPoint.y == brush.startPoint.y) {
                            // nudge a single tap so it still leaves a dot
                            brush.currentPath.lineTo(brush.lastPoint.x + 0.5F, brush.lastPoint.y);
                        } else {
                            brush.currentPath.lineTo(brush.lastPoint.x, brush.lastPoint.y);
                        }
                        brush.invalidateSelf();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (brush.drawing) {
                        brush.tempVector[0] = px - brush.lastPoint.x;
                        brush.tempVector[1] = py - brush.lastPoint.y;
                        // The content-space delta is mapped through the forward matrix, so the
                        // tolerance is measured in screen pixels at any zoom. Smaller moves are
                        // skipped and lastPoint stays put.
                        transform.mapVectors(brush.tempVector);
                        if (brush.tempVector[0] * brush.tempVector[0] + brush.tempVector[1] * brush.tempVector[1]
                                > BrushDrawable.TOUCH_TOLERANCE) {
                            // The previous point becomes the control point and the midpoint the
                            // end point, which smooths the curve. ACTION_UP later draws the final
                            // segment to lastPoint.
                            brush.currentPath.quadTo(brush.lastPoint.x, brush.lastPoint.y,
                                    (brush.lastPoint.x + px) / 2.0F, (brush.lastPoint.y + py) / 2.0F);
                            brush.lastPoint.set(px, py);
                            brush.invalidateSelf();
                        }
                    }
                    break;
                default:
                    break;
            }
            // In mask mode every event is consumed, including actions the switch ignores.
            return true;
        }
    }
}
