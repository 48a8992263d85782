/*
 * This drives the adjust screen, laid out at 400x600 with a blank 200x200 photo and no mask. A
 * horizontal stroke is painted with the brush and part of it is erased. The try-on button then
 * hands the mask to the listener, which keeps it in a field for the assertions. A second test
 * shows that a stroke made before any tool is picked paints as the brush does. Strokes are given
 * in photo coordinates and mapped to view coordinates through the paint view's transform.
 */
package com.selverel.myshadecore.widget;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.utils.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustViewTest {

    /**
     * Set by the listener's onAdjusted callback; it stays null until try-on is tapped.
     */
    Bitmap mask;

    static void tap(View button) {
        long t = SystemClock.uptimeMillis();
        // Sends a DOWN and an UP at (5, 5) in the button's own coordinates, straight to the button
        // rather than through the window.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A finger drawn along the photo's row y from x0 to x1 (photo coordinates). */
    static void stroke(MaskPaintView maskView, float x0, float x1, float y) {
        float[] p = {x0, y, (x0 + x1) / 2, y, x1, y};
        // mapPoints converts the three photo points, start, middle and end, to view coordinates in
        // place.
        maskView.transform.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        maskView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        maskView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        maskView.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, p[4], p[5], 0));
        maskView.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, p[4], p[5], 0));
        // Drawing onto a throwaway bitmap the size of the view runs the view's draw pass after the
        // stroke.
        maskView.draw(new Canvas(Bitmap.createBitmap(maskView.getWidth(), maskView.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The adjust screen, laid out, with a blank photo and no mask. */
    AdjustView adjustView() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        ConsultationUserData.setContext(app);
        AdjustView view = new AdjustView(app, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);
        view.setOnAdjustmentActionListener(new AdjustView.AdjustmentListener() {
            @Override public void onAdjusted(Bitmap image, Bitmap adjustedMask) { mask = adjustedMask; }
            @Override public void onCancel() { }
        });
        // Because the photo is 200x200, the strokes along row 100 cross its middle.
        view.setImages(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), null, Color.RED);
        return view;
    }

    @Test
    public void brushPaintsTheMaskEraserTakesItOutAndTryOnHandsItOver() {
        AdjustView view = adjustView();
        tap(view.brushMenu.mainButton);
        stroke(view.maskView, 20, 180, 100);
        tap(view.eraseMenu.mainButton);
        stroke(view.maskView, 20, 90, 100);
        tap(view.tryOnButton);

        // At x=150 only the brush has passed. At x=40, the eraser stroke from 20 to 90 has removed
        // the paint. Row 20 was never touched.
        assertTrue(Color.alpha(mask.getPixel(150, 100)) > 200);
        assertTrue(Color.alpha(mask.getPixel(40, 100)) < 50);
        assertTrue(Color.alpha(mask.getPixel(150, 20)) == 0);
    }

    @Test
    public void aBlankMaskTakesTheBrushWithoutPickingIt() {
        AdjustView view = adjustView();
        // No tool is tapped before this stroke.
        stroke(view.maskView, 20, 180, 100);
        tap(view.tryOnButton);
        assertTrue(Color.alpha(mask.getPixel(150, 100)) > 200);
    }
}
