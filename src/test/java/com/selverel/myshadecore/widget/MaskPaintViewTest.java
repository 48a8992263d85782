package com.selverel.myshadecore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
public class MaskPaintViewTest {

    static void stroke(MaskPaintView view, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 90, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 90, y, 0));
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void paintedStrokeEntersTheMaskAndAnEraseStrokeTakesItOut() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        MaskPaintView view = new MaskPaintView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        view.resizeMask(100, 100);
        view.setMask(null);
        view.setBlurPercentage(0.33f);
        view.setBrushSize(20);

        stroke(view, 50);
        Bitmap painted = view.getMask();
        assertTrue(Color.alpha(painted.getPixel(50, 50)) > 200);
        assertEquals(0, Color.alpha(painted.getPixel(50, 5)));

        view.setIsErase(true);
        stroke(view, 50);
        assertTrue(Color.alpha(view.getMask().getPixel(50, 50)) < 50);
    }
}
