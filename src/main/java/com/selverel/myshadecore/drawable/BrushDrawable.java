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
 * Copies sourceBitmap into outputBitmap, draws the recent stroke segments over it, and shows the
 * result through a tint.
 */
public class BrushDrawable extends Drawable {

    /** The log tag. */
    static final String logTag = BrushDrawable.class.getSimpleName();

    /** Square of three dp in pixels. */
    public static final float    brushSize = DeviceInfo.dpToPixels(3) * DeviceInfo.dpToPixels(3);

    public Bitmap                sourceBitmap;

    public Canvas                sourceCanvas;

    public Bitmap                outputBitmap;

    public Canvas                outputCanvas;

    public Paint                 segmentPaint;

    Paint                        outputPaint;

    public Paint                 sourcePaint;

    public Vector2D              currentPoint;

    public Vector2D              previousPoint;

    public float[]               scratchPoint;

    public boolean               started;

    public float                 strokeLength;

    public Segment[]             segments;

    public Segment               currentSegment;

    public int                   headIndex;

    public int                   segmentCount;

    public int                   activeSegments;

    public boolean               enabled;

    float                        blurScale;

    public BrushDrawable() {
        super();

        sourceBitmap = null;
        sourceCanvas = null;
        outputBitmap = null;
        outputCanvas = null;

        segmentPaint = new Paint();
        segmentPaint.setAntiAlias(true);
        segmentPaint.setStyle(Paint.Style.STROKE);
        segmentPaint.setStrokeCap(Paint.Cap.ROUND);
        segmentPaint.setStrokeJoin(Paint.Join.ROUND);
        segmentPaint.setColor(Color.WHITE);

        outputPaint = new Paint();
        outputPaint.setAntiAlias(true);
        outputPaint.setStyle(Paint.Style.FILL);

        sourcePaint = new Paint();
        sourcePaint.setAntiAlias(true);
        sourcePaint.setStyle(Paint.Style.FILL);
        sourcePaint.setColor(Color.WHITE);

        currentPoint = new Vector2D();
        previousPoint = new Vector2D();
        scratchPoint = new float[2];

        started = false;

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
     * The segments form a ring of five. headIndex is the newest slot, -1 when empty, and
     * activeSegments counts the filled slots.
     */
    private void initSegments() {
        segmentCount = 5;
        headIndex = -1;
        activeSegments = 0;
        segments = new Segment[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            segments[i] = new Segment();
        }
    }

    public final void setBlurScale(float blurScale) {
        this.blurScale = MathUtils.clamp(blurScale, 1.0f, 0.01f);
    }

    public final void clearSegments() {
        headIndex = -1;
        activeSegments = 0;
        for (int i = 0; i < segmentCount; i++) {
            segments[i].reset();
        }
    }

    public final void applySegmentPaint(Segment segment) {
        float brushSize;
        float blurRadius;
        if (segment.erase) {
            brushSize = segment.width;
            blurRadius = blurScale * brushSize;
            // CLEAR cuts erase segments out of the output copy only. sourceBitmap is never
            // changed.
            segmentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            brushSize = segment.width;
            blurRadius = blurScale * brushSize;
            segmentPaint.setXfermode(null);
        }
        segmentPaint.setStrokeWidth(brushSize);
        // BlurMaskFilter needs a radius above 0, so a zero width drops the filter. Width 20 with
        // scale 0.5 gives radius 10.
        if (blurRadius > 0.0f) {
            segmentPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            segmentPaint.setMaskFilter(null);
        }
    }

    /**
     * A Path that carries its own width and erase flag, applied to segmentPaint just before it is
     * drawn.
     */
    public final class Segment extends Path {
        public boolean erase = false;

        public float   width = 0.0f;

        Segment() {
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until a caller assigns the output bitmap and canvas. sourceBitmap is
        // not checked, so it must be set too.
        if (outputCanvas == null || outputBitmap == null) {
            return;
        }

        // The output is rebuilt from scratch every frame, so erased or dropped segments leave no
        // trace.
        outputCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        outputCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, sourcePaint);
        // Draws from oldest to newest so later segments and erasures land on top. With headIndex
        // 1, i = 3 gives -2, which wraps to 3.
        for (int i = activeSegments - 1; i >= 0; i--) {
            int index = headIndex - i;
            if (index < 0) {
                index += segmentCount;
            }
            applySegmentPaint(segments[index]);
            outputCanvas.drawPath(segments[index], segmentPaint);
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
