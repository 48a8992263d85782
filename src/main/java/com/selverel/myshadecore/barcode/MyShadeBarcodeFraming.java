/*
 * Draws over the camera preview: it darkens everything outside the scanner's framing rectangle,
 * outlines that rectangle and adds thicker corner marks. The rectangles come from the attached
 * CameraPreview. setCameraPreview registers a FramingPreviewCallback that refreshes them when the
 * preview is sized, and onDraw refreshes them again before drawing. Nothing is drawn until both
 * rectangles are known. While no frame bitmap is set, each draw schedules a redraw of the framed
 * area 80 ms later, so the view keeps repainting.
 */
package com.selverel.myshadecore.barcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.selverel.myshadecore.R;

import java.util.ArrayList;
import java.util.List;

public class MyShadeBarcodeFraming extends View
{
    static final String TAG = MyShadeBarcodeFraming.class.getSimpleName();
    static final int[] pulseAlphas = {0, 64, 128, 192, 255, 192, 128, 64};

    /**
     * Read once in the constructor. Three colours come from the zxing_finder styled attributes
     * with resource colours as defaults, and frameColor always comes from a fixed colour resource.
     */
    final int maskColor;
    final int resultColor;
    final int frameColor;
    final int possibleResultColor;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When set, the exterior is painted with resultColor and the bitmap is drawn into the frame.
     * When null, maskColor is used and the delayed redraw loop keeps running.
     */
    Bitmap frameBitmap;
    int pulseIndex;
    Rect framingRect;
    Rect previewFramingRect;
    com.journeyapps.barcodescanner.CameraPreview cameraPreview;
    List<ResultPoint> resultPoints;
    List<ResultPoint> possibleResultPoints;

    /**
     * Copies the rectangles only when both are non-null, so a preview that is only partly ready
     * never replaces a previously valid pair.
     */
    protected final void updateRects()
    {
        if(cameraPreview != null) {
            Rect framingRect = cameraPreview.getFramingRect();// calculate framing and preview framing rect
            Rect previewFramingRect = cameraPreview.getPreviewFramingRect();
            if (framingRect != null && previewFramingRect != null) {
                this.framingRect = framingRect;
                this.previewFramingRect = previewFramingRect;
            }
        }
    }


    public MyShadeBarcodeFraming(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Resources resources = getResources();
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.zxing_finder);
        maskColor = styledAttributes.getColor(R.styleable.zxing_finder_zxing_viewfinder_mask, resources.getColor(R.color.zxing_viewfinder_mask));
        resultColor = styledAttributes.getColor(R.styleable.zxing_finder_zxing_result_view, resources.getColor(R.color.zxing_result_view));
        possibleResultColor = styledAttributes.getColor(R.styleable.zxing_finder_zxing_possible_result_points, resources.getColor(R.color.zxing_possible_result_points));
        frameColor = ContextCompat.getColor(getContext(), R.color.menu_default_color);
        // Recycled after the last read, since a TypedArray must not be read once it has been
        // recycled.
        styledAttributes.recycle();
        pulseIndex = 0;
        resultPoints = new ArrayList<ResultPoint>(5);
        possibleResultPoints = null;
    }

    /**
     * Each call registers one more FramingPreviewCallback.
     * MyShadeDecoratedBarcodeScanner.startScanning calls this only when the framing view or the
     * preview has changed.
     */
    public void setCameraPreview(com.journeyapps.barcodescanner.CameraPreview camera)
    {
        cameraPreview = camera;
        camera.addStateListener(new FramingPreviewCallback(this));
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas)
    {
        // Refreshed on every draw as well as in previewSized, so the rectangles follow the preview
        // even when no callback has fired.
        updateRects();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        Rect frame = framingRect;
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(frameBitmap != null ? resultColor : maskColor);
        // The four bands leave the frame unpainted. Rect drawing excludes the right and bottom
        // edge, hence the +1. For example, a frame of (100,200,400,500) on a 1080x1920 canvas
        // gives a top band 0..1080 x 0..200, sides 0..100 and 401..1080 x 200..501, and a bottom
        // band from y 501 to 1920.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        // With the frame above, the else branch invalidates only the frame grown by 6 pixels on
        // each side, (94,194,406,506), after 80 ms.
        if(frameBitmap != null) {
            // Draw the result bitmap over the framing rect
            paint.setAlpha(160);
            canvas.drawBitmap(frameBitmap, null, frame, paint);
        } else {
            // Request another update of the frame area after a delay
            postInvalidateDelayed(80, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);
        }

        // change framing stroke color
        paint.setColor(frameColor);
        // A 2-pixel outline along the four edges of the framing rectangle.
        paint.setStrokeWidth(2);
        canvas.drawLine(framingRect.left, framingRect.top, framingRect.left, framingRect.bottom, paint);
        canvas.drawLine(framingRect.right, framingRect.top, framingRect.right, framingRect.bottom, paint);
        canvas.drawLine(framingRect.left, framingRect.top, framingRect.right, framingRect.top, paint);
        canvas.drawLine(framingRect.left, framingRect.bottom, framingRect.right, framingRect.bottom, paint);

        // draw corner stroke
        paint.setColor(frameColor);
        paint.setStrokeWidth(8);
        float strokeWidth = paint.getStrokeWidth();
        // halfStroke insets the 8-pixel corner lines by 4 so each stroke lies inside the frame
        // instead of straddling its edge.
        float halfStroke = strokeWidth / 2f;
        int frameTop = framingRect.top;
        int frameBottom = framingRect.bottom;
        // The integer division runs before the float conversion, so a width of 300 gives 37, not
        // 37.5.
        float cornerLineLength = framingRect.width() / 8;

        // define corner points
        float topLeftX = framingRect.left + halfStroke;
        float topLeftY = framingRect.top + halfStroke;
        float topRightX = framingRect.right - halfStroke;
        float topRightY = framingRect.top + halfStroke;
        float bottomRightX = framingRect.right - halfStroke;
        float bottomRightY = framingRect.bottom - halfStroke;
        float bottomLeftX = framingRect.left + halfStroke;
        float bottomLeftY = framingRect.bottom - halfStroke;

        // draw corners
        canvas.drawLine(topLeftX, topLeftY + cornerLineLength, topLeftX, frameTop, paint);
        // With the frame above, the top-left vertical mark runs from (104, 241) up to y 200, and
        // this horizontal mark runs from (104, 204) to (141, 204). The other corners mirror these.
        canvas.drawLine(topLeftX, topLeftY, topLeftX + cornerLineLength, topLeftY, paint);
        canvas.drawLine(topRightX, topRightY + cornerLineLength, topRightX, frameTop, paint);
        canvas.drawLine(topRightX, topRightY, topRightX - cornerLineLength, topRightY, paint);
        // The bottom corners subtract cornerLineLength, so their vertical marks start above the
        // bottom edge and end on it.
        canvas.drawLine(bottomRightX, bottomRightY - cornerLineLength, bottomRightX, frameBottom, paint);
        canvas.drawLine(bottomRightX, bottomRightY, bottomRightX - cornerLineLength, bottomRightY, paint);
        canvas.drawLine(bottomLeftX, bottomLeftY - cornerLineLength, bottomLeftX, frameBottom, paint);
        canvas.drawLine(bottomLeftX, bottomLeftY, bottomLeftX + cornerLineLength, bottomLeftY, paint);
    }
}
