/*
 * Keeps two rectangles in view pixels: imageRect, where the fitted bitmap is drawn, and frameRect,
 * the crop frame the user moves. resetFrame rebuilds both whenever the bitmap, the aspect mode,
 * the custom ratio or the view size changes, and each such change throws away the user's frame. A
 * touch goes first to hitTest, which picks a drag state, and then each move goes to drag, which
 * clamps it to imageRect and to the ratio from frameRatio. onDraw dims the image outside the
 * frame, and getCroppedBitmap maps frameRect back to bitmap pixels. Save and restore keep the
 * modes and the ratio but not the frame itself.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image fitted into the view with a crop frame over it. The frame keeps the ratio of its
 * aspect mode, moves when dragged from inside and resizes from its corners, always within the image.
 * getCroppedBitmap returns the part of the bitmap under the frame.
 */
public class CropImageView extends ImageView {

    /**
     * CIRCLE and CIRCLE_SQUARE draw the dimmed area around an oval, and only CIRCLE masks the
     * cropped bitmap.
     */
    public enum CropImageViewAspectMode {
        FIT_IMAGE, FREE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16, SQUARE, CIRCLE, CIRCLE_SQUARE, CUSTOM
    }

    /**
     * SHOW_ON_TOUCH draws the guide lines only while dragState is not NONE.
     */
    public enum CropImageViewOverlayMode {
        SHOW_ALWAYS, NOT_SHOW, SHOW_ON_TOUCH
    }

    /**
     * Drag states are plain ints from 1 to 6; drag indexes its switch map with dragState - 1, so
     * the values must stay consecutive from 1.
     */
    public static final class CropImageViewDragState {
        public static final int INSIDE = 1;
        public static final int TOP_LEFT = 2;
        public static final int TOP_RIGHT = 3;
        public static final int BOTTOM_LEFT = 4;
        public static final int BOTTOM_RIGHT = 5;
        public static final int NONE = 6;
        private static final int[] VALUES = {INSIDE, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, NONE};

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    CropImageViewAspectMode cropMode = CropImageViewAspectMode.FREE;
    CropImageViewOverlayMode overlayMode = CropImageViewOverlayMode.SHOW_ON_TOUCH;
    /**
     * Custom ratio parts start at 1:1 and change only through setCustomRatio, which accepts only
     * positive pairs.
     */
    int customRatioX = 1;
    int customRatioY = 1;
    /**
     * Bounds of the drawn bitmap in view pixels, padding included; empty until the view has a size
     * and a drawable.
     */
    final RectF imageRect = new RectF();
    /**
     * An empty frame means there is nothing to draw, drag or crop.
     */
    final RectF frameRect = new RectF();
    int dragState = CropImageViewDragState.NONE;
    /**
     * Last touch point, so that each move applies only the change since the previous event.
     */
    float lastX, lastY;
    final float handleSize;
    /**
     * In free mode each side keeps at least this length; in ratio modes it bounds the shorter
     * side.
     */
    final float minFrameSize;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Size at the last reset, so onLayout resets the frame only when the size changes.
     */
    private int laidOutWidth, laidOutHeight;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER makes the image matrix a uniform scale plus a centring offset, which
        // resetFrame uses to place imageRect.
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Both sizes are in dp: on a density-3 screen the handle reach is 72 px and the smallest
        // frame side is 150 px.
        handleSize = 24 * density;
        minFrameSize = 50 * density;
    }

    public void setCropMode(CropImageViewAspectMode mode) {
        cropMode = mode;
        // The frame restarts as the largest centred frame of the new ratio.
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        // A zero side keeps the previous ratio.
        if (ratioX > 0 && ratioY > 0) {
            customRatioX = ratioX;
            customRatioY = ratioY;
        }
        // Runs even when the pair is refused, so the frame is re-centred either way.
        resetFrame();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap changes imageRect, so the frame restarts for it.
        resetFrame();
    }

    /** Width over height of the frame; 0 when the frame is free. */
    float frameRatio() {
        // Case 1 follows the image rect's own ratio and falls back to 1 when it has no height; any
        // case not listed gives a square.
        switch (CropImageViewSwitchMapHolder.$SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewAspectMode[cropMode.ordinal()]) {
            case 1: return imageRect.height() > 0 ? imageRect.width() / imageRect.height() : 1f;
            case 2: return 0f;
            case 3: return 4f / 3f;
            case 4: return 3f / 4f;
            case 5: return 16f / 9f;
            case 6: return 9f / 16f;
            // Case 10 divides the custom parts: 16 and 9 give about 1.78.
            case 10: return (float) customRatioX / customRatioY;
            default: return 1f;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Resets on a layout that finds no frame or a new size; other layouts keep the user's
        // frame.
        if (frameRect.isEmpty() || getWidth() != laidOutWidth || getHeight() != laidOutHeight) {
            laidOutWidth = getWidth();
            laidOutHeight = getHeight();
            resetFrame();
        }
    }

    /** Fits the image rect from the image matrix and puts the largest frame of the ratio in its middle. */
    void resetFrame() {
        Drawable d = getDrawable();
        // Without a drawable or before the first layout, both rects stay empty, and then touches
        // and drawing skip the frame.
        if (d == null || getWidth() == 0) {
            imageRect.setEmpty();
            frameRect.setEmpty();
            return;
        }
        imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The matrix maps drawable pixels into content coordinates; the padding offset turns them
        // into view coordinates, the ones touch events use.
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        float ratio = frameRatio();
        float w = imageRect.width(), h = imageRect.height();
        if (ratio > 0) {
            // Trims the longer side: for an 800x600 image rect and ratio 16/9, 800/600 ≈ 1.33 is
            // below 1.78, so h becomes 800 / 1.78 = 450 and the frame is 800x450. A ratio of 0
            // leaves the frame equal to the image rect.
            if (w / h > ratio) w = h * ratio; else h = w / ratio;
        }
        frameRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the touch lets it go on to the parent.
        if (getDrawable() == null || frameRect.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragState = hitTest(x, y);
                // A down outside the frame and its corner zones is declined, so the rest of that
                // gesture never reaches this view.
                if (dragState == CropImageViewDragState.NONE) {
                    return false;
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // drag may clamp the delta, but lastX and lastY still take the raw point, so a
                // finger pushed past an edge does not build up an offset.
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragState = CropImageViewDragState.NONE;
                break;
        }
        // Redraws after every accepted event, including up, so SHOW_ON_TOUCH guide lines clear
        // when the gesture ends.
        invalidate();
        return true;
    }

    int hitTest(float x, float y) {
        // Each corner zone is a square of side 2 * handleSize centred on the corner and reaching
        // outside the frame; on a frame narrower than that the zones overlap, and the order below
        // prefers top-left, then top-right, bottom-left and bottom-right.
        boolean left = Math.abs(x - frameRect.left) < handleSize, right = Math.abs(x - frameRect.right) < handleSize;
        boolean top = Math.abs(y - frameRect.top) < handleSize, bottom = Math.abs(y - frameRect.bottom) < handleSize;
        if (left && top) return CropImageViewDragState.TOP_LEFT;
        if (right && top) return CropImageViewDragState.TOP_RIGHT;
        if (left && bottom) return CropImageViewDragState.BOTTOM_LEFT;
        if (right && bottom) return CropImageViewDragState.BOTTOM_RIGHT;
        // Anywhere else inside the frame drags the whole frame; edges away from the corners have
        // no resize handle.
        return frameRect.contains(x, y) ? CropImageViewDragState.INSIDE : CropImageViewDragState.NONE;
    }

    /** Moves the frame (inside) or the dragged corner, keeping the ratio and the image bounds. */
    void drag(float dx, float dy) {
        int which = CropImageViewSwitchMapHolder.$SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewDragState[dragState - 1];
        if (which == 1) {
            // Clamps the move so that no edge leaves imageRect: with 10 px left between the
            // frame's and the image's right edges, dx = 30 becomes 10.
            dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
            dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
            frameRect.offset(dx, dy);
            return;
        }
        // Any other case, such as NONE, changes nothing.
        if (which < 2 || which > 5) {
            return;
        }
        // Cases 2 and 4 drag a left corner, and cases 2 and 3 a top corner.
        boolean left = which == 2 || which == 4, top = which == 2 || which == 3;
        // The corner opposite the dragged one stays where it is.
        float ax = left ? frameRect.right : frameRect.left, ay = top ? frameRect.bottom : frameRect.top;
        // Sizes are measured from the fixed corner; abs keeps them positive when a corner crosses
        // it, and the frame is then rebuilt on the original side.
        float w = Math.abs((left ? frameRect.left + dx : frameRect.right + dx) - ax);
        float h = Math.abs((top ? frameRect.top + dy : frameRect.bottom + dy) - ay);
        // Room between the fixed corner and the image edge on the dragged side.
        float maxW = left ? ax - imageRect.left : imageRect.right - ax;
        float maxH = top ? ay - imageRect.top : imageRect.bottom - ay;
        float ratio = frameRatio();
        if (ratio > 0) {
            // The frame keeps the ratio inside the box between the fixed and the dragged corner.
            if (w > h * ratio) w = h * ratio;
            // Example with ratio 4/3: a 200x120 box gives w = 120 * 4/3 = 160 and h = 120. This
            // floor keeps the shorter side at least minFrameSize: with 150 px the floor is 200, so
            // w ≥ 200 and h ≥ 150.
            float min = Math.max(minFrameSize, minFrameSize * ratio);
            // The width is also capped at maxH * ratio, so that the height derived from it fits
            // the room.
            w = Math.max(min, Math.min(w, Math.min(maxW, maxH * ratio)));
            h = w / ratio;
        } else {
            // Free mode clamps each side on its own, so the frame can take any shape.
            w = Math.max(minFrameSize, Math.min(w, maxW));
            h = Math.max(minFrameSize, Math.min(h, maxH));
        }
        // The fixed corner is one end of both spans.
        frameRect.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameRect.isEmpty()) {
            return;
        }
        boolean circle = cropMode == CropImageViewAspectMode.CIRCLE || cropMode == CropImageViewAspectMode.CIRCLE_SQUARE;
        Path outside = new Path();
        // With EVEN_ODD the frame shape becomes a hole in the image rect, so only the image
        // outside the frame is darkened and the background around the image is left as it is.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (circle) outside.addOval(frameRect, Path.Direction.CW);
        else outside.addRect(frameRect, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xBB000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // The border stays a rectangle in the circle modes too.
        canvas.drawRect(frameRect, paint);
        int overlay = CropImageViewSwitchMapHolder.$SwitchMap$com$selverel$myshadecore$widget$CropImageView$CropImageViewOverlayMode[overlayMode.ordinal()];
        // The guide lines show always, never, or while the frame is dragged.
        if (overlay == 1 || (overlay == 3 && dragState != CropImageViewDragState.NONE)) {
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            // i = 1 and 2 place lines at one third and two thirds of the frame, which makes a 3x3
            // grid.
            for (int i = 1; i < 3; i++) {
                float gx = frameRect.left + frameRect.width() * i / 3, gy = frameRect.top + frameRect.height() * i / 3;
                canvas.drawLine(gx, frameRect.top, gx, frameRect.bottom, paint);
                canvas.drawLine(frameRect.left, gy, frameRect.right, gy, paint);
            }
        }
    }

    /** The part of the bitmap under the frame (circle modes: outside the circle left transparent). */
    public Bitmap getCroppedBitmap() {
        Drawable d = getDrawable();
        // Only a BitmapDrawable has pixels to copy; null also comes back before the first layout,
        // while imageRect is empty.
        if (!(d instanceof BitmapDrawable) || imageRect.isEmpty()) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) d).getBitmap();
        // Bitmap pixels per view pixel; FIT_CENTER scales both axes alike, so one factor serves x
        // and y. Example: a 2000 px wide bitmap shown 500 px wide gives 4, and a frame 50 px in
        // from the image's left edge starts at x = 200.
        float scale = source.getWidth() / imageRect.width();
        int x = Math.max(0, Math.round((frameRect.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((frameRect.top - imageRect.top) * scale));
        // Rounding can push past the bitmap, so each size is cut to what remains after x or y and
        // kept at least 1, because createBitmap rejects a size of 0.
        int w = Math.max(1, Math.min(source.getWidth() - x, Math.round(frameRect.width() * scale)));
        int h = Math.max(1, Math.min(source.getHeight() - y, Math.round(frameRect.height() * scale)));
        Bitmap cropped = Bitmap.createBitmap(source, x, y, w, h);
        // Only CIRCLE is masked; every other mode returns the rectangle as it is.
        if (cropMode != CropImageViewAspectMode.CIRCLE) {
            return cropped;
        }
        Bitmap round = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, w, h), p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The opaque oval is drawn first, then SRC_IN keeps bitmap pixels only where the oval is,
        // which leaves the corners transparent.
        canvas.drawBitmap(cropped, 0, 0, p);
        return round;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // frameRect is not saved; after a restore it is rebuilt centred.
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.cropMode = cropMode;
        state.overlayMode = overlayMode;
        state.customRatioX = customRatioX;
        state.customRatioY = customRatioY;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        overlayMode = saved.overlayMode;
        customRatioX = saved.customRatioX;
        customRatioY = saved.customRatioY;
        // setCropMode comes last because its resetFrame reads the custom ratio through frameRatio,
        // and that ratio must already be restored.
        setCropMode(saved.cropMode);
    }

    /** The modes and ratio in a parcel; CropImageSavedStateCreator rebuilds it. */
    static class SavedState extends BaseSavedState {
        /**
         * The platform finds a parcel's creator through a public static field of exactly this
         * name.
         */
        public static final Creator<SavedState> CREATOR = new CropImageSavedStateCreator();
        CropImageViewAspectMode cropMode;
        CropImageViewOverlayMode overlayMode;
        int customRatioX;
        int customRatioY;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in, byte unused) {
            super(in);
            // Reads follow the order of writeToParcel field by field.
            cropMode = CropImageViewAspectMode.values()[in.readInt()];
            overlayMode = CropImageViewOverlayMode.values()[in.readInt()];
            customRatioX = in.readInt();
            customRatioY = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Enums are stored by ordinal, so reordering either enum changes what an older parcel
            // restores to.
            out.writeInt(cropMode.ordinal());
            out.writeInt(overlayMode.ordinal());
            out.writeInt(customRatioX);
            out.writeInt(customRatioY);
        }
    }
}
