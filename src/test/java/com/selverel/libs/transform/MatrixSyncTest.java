/*
 * Stacks a BitmapView and a MatrixImageView in a 400x200 frame and ties them with MatrixSync. A
 * pinch on the image must leave both views at the same zoom and the same matrix. Each view's
 * matrix is captured through a listener set before attach. event builds one- or two-pointer
 * MotionEvents along y 100.
 */
package com.selverel.libs.transform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.MatrixImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MatrixSyncTest {

    @Test
    public void pinchOnOneViewMovesTheOtherAlike() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        BitmapView image = new BitmapView(activity);
        MatrixImageView mask = new MatrixImageView(activity);
        root.addView(image, 400, 200);
        root.addView(mask, 400, 200);
        activity.setContentView(root);
        // Measuring and laying out by hand gives both views their 400x200 size before the bitmap
        // arrives, and the fitted zoom depends on that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 200);

        // A listener the mask had before is kept: MatrixSync chains itself after it.
        final Matrix[] maskMatrix = new Matrix[1];
        mask.setOnMatrixChangedListener((source, matrix) -> maskMatrix[0] = new Matrix(matrix));
        final Matrix[] imageMatrix = new Matrix[1];
        image.setOnMatrixChangedListener((source, matrix) -> imageMatrix[0] = new Matrix(matrix));
        MatrixSync sync = new MatrixSync();
        sync.attach(image);
        sync.attach(mask);
        image.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // A 200x100 bitmap fitted into 400x200 gives a zoom of 2, and the mask already matches it.
        assertEquals(2f, mask.getZoom(), 0.01f);

        // Two fingers 100 px apart spread to 300 px: three times the zoom.
        long t = SystemClock.uptimeMillis();
        // The fingers start at x 150 and 250, 100 px apart. They move to 100/300 (200 apart) and
        // then to 50/350 (300 apart), so the zoom grows threefold, from 2 to 6.
        image.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 150, 250));
        // POINTER_DOWN with index 1 shifted into the action's pointer bits says that the second
        // finger went down.
        image.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250));
        image.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 100, 300));
        image.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 50, 350));

        assertEquals(6f, image.getZoom(), 0.01f);
        assertEquals(image.getZoom(), mask.getZoom(), 1e-4f);
        assertEquals(imageMatrix[0], maskMatrix[0]);
    }

    private static MotionEvent event(long t, int action, float x0, float x1) {
        // ACTION_DOWN carries one pointer; every other action here carries both.
        int count = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[] xs = {x0, x1};
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // Down time and event time are both t. Every event uses unit x/y precision and zero meta
        // state, button state, device, edge flags, source and flags.
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
