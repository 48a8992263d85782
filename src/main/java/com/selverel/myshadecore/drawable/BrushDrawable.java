package com.selverel.myshadecore.drawable;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.selverel.geometry.MathUtils;
import com.selverel.geometry.Vector2D;
import com.selverel.utils.DeviceInfo;

/**
 * Copies maskBitmap into outputBitmap, draws the recent stroke segments over it, and shows the
 * result through a tint.
 */
public class BrushDrawable extends Drawable {

    /** The log tag. */
    static final String logTag = BrushDrawable.class.getSimpleName();

    /** Square of three dp in pixels. */
    public static final float    TOUCH_TOLERANCE = DeviceInfo.dpToPixels(3) * DeviceInfo.dpToPixels(3);

    public Bitmap                maskBitmap;

    public Canvas                maskCanvas;

    public Bitmap                outputBitmap;

    public Canvas                outputCanvas;

    public Paint                 pathPaint;

    Paint                        outputPaint;

    public Paint                 bitmapPaint;

    public Vector2D              startPoint;

    public Vector2D              lastPoint;

    public float[]               tempVector;

    public boolean               drawing;

    public float                 strokeLength;

    public Segment[]             paths;

    public Segment               currentPath;

    public int                   currentIndex;

    public int                   maxPaths;

    public int                   pathCount;

    public boolean               enabled;

    float                        blurScale;

    public BrushDrawable() {
        super();

        maskBitmap = null;
        maskCanvas = null;
        outputBitmap = null;
        outputCanvas = null;

        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setColor(Color.WHITE);

        outputPaint = new Paint();
        outputPaint.setAntiAlias(true);
        outputPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setColor(Color.WHITE);

        startPoint = new Vector2D();
        lastPoint = new Vector2D();
        tempVector = new float[2];

        drawing = false;

        strokeLength = 10f;
        setBlurScale(0.5f);
        setTintColor(Color.argb(127, 0, 255, 0));
        initSegments();
    }

    public final void setTintColor(int color) {
        // SRC_IN keeps the output's alpha and replaces its colour with the tint, so the whole
        // composite shows in one colour. The default tint is half-transparent green (alpha 127).
        outputPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * The segments form a ring of five. currentIndex is the newest slot, -1 when empty, and
     * pathCount counts the filled slots.
     */
    private void initSegments() {
        maxPaths = 5;
        currentIndex = -1;
        pathCount = 0;
        paths = new Segment[maxPaths];
        for (int i = 0; i < maxPaths; i++) {
            paths[i] = new Segment();
        }
    }

    public final void setBlurScale(float blurScale) {
        this.blurScale = MathUtils.clamp(blurScale, 1.0f, 0.01f);
    }

    public final void clearSegments() {
        currentIndex = -1;
        pathCount = 0;
        for (int i = 0; i < maxPaths; i++) {
            paths[i].reset();
        }
    }

    public final void preparePaint(Segment segment) {
        float brushSize;
        float blurRadius;
        if (segment.erase) {
            brushSize = segment.strokeWidth;
            blurRadius = blurScale * brushSize;
            // CLEAR cuts erase segments out of the output copy only. maskBitmap is never
            // changed.
            pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            brushSize = segment.strokeWidth;
            blurRadius = blurScale * brushSize;
            pathPaint.setXfermode(null);
        }
        pathPaint.setStrokeWidth(brushSize);
        // BlurMaskFilter needs a radius above 0, so a zero width drops the filter. Width 20 with
        // scale 0.5 gives radius 10.
        if (blurRadius > 0.0f) {
            pathPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            pathPaint.setMaskFilter(null);
        }
    }

    /**
     * A Path that carries its own width and erase flag, applied to pathPaint just before it is
     * drawn.
     */
    public final class Segment extends Path {
        public boolean erase = false;

        public float   strokeWidth = 0.0f;

        Segment() {
        }
    }

    /** Shows a changed mask bitmap: the output is rebuilt from it at the next draw. */
    public final void updateMask() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until a caller assigns the output bitmap and canvas. maskBitmap is
        // not checked, so it must be set too.
        if (outputCanvas == null || outputBitmap == null) {
            return;
        }

        // The output is rebuilt from scratch every frame, so erased or dropped segments leave no
        // trace.
        outputCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        outputCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, bitmapPaint);
        // Draws from oldest to newest so later segments and erasures land on top. With currentIndex
        // 1, i = 3 gives -2, which wraps to 3.
        for (int i = pathCount - 1; i >= 0; i--) {
            int index = currentIndex - i;
            if (index < 0) {
                index += maxPaths;
            }
            preparePaint(paths[index]);
            outputCanvas.drawPath(paths[index], pathPaint);
        }
        canvas.drawBitmap(outputBitmap, 0.0f, 0.0f, outputPaint);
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
