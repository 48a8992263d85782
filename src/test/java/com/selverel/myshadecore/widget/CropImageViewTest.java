package com.selverel.myshadecore.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    @Test
    public void frameKeepsTheCustomRatioWhenACornerIsDraggedAndCropsWhatItCovers() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setCropMode(CropImageView.CropImageViewAspectMode.CUSTOM);
        view.setCustomRatio(2, 1);
        // A 400x400 photo, its lower half blue, shown at half size in a 200x200 view.
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int y = 200; y < 400; y++) for (int x = 0; x < 400; x++) photo.setPixel(x, y, Color.BLUE);
        view.setImageBitmap(photo);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);

        // The widest 2:1 frame in the middle: the photo's rows 100 to 300.
        Bitmap whole = view.getCroppedBitmap();
        assertEquals(400, whole.getWidth());
        assertEquals(200, whole.getHeight());

        // The bottom-right corner dragged 50 px left: the frame shrinks to 150x75 and stays 2:1.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 150, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 150, 0));
        Bitmap cropped = view.getCroppedBitmap();
        assertEquals(300, cropped.getWidth());
        assertEquals(150, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(10, 99));
        assertEquals(Color.BLUE, cropped.getPixel(10, 100));
    }
}
