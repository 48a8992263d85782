/*
 * This tests the crop screen at 400x600 with a 400x400 photo, red above row 200 and blue below it.
 * The crop box aspect follows the screen width over the sliding panel height, which here is 2:1.
 * The first crop is 400x200 and crosses the red-blue boundary. Dragging the bottom-right corner
 * left by a quarter of the frame keeps the ratio and gives a crop 300 wide. That dragged frame
 * survives a later layout pass at the same size. The listener stores each crop in a field.
 */
package com.selverel.myshadecore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.myshadecore.BaseApplication;
import com.selverel.myshadecore.async.Dimens;
import com.selverel.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

    Bitmap cropped;

    /**
     * Sends one event at a time, so a test can compose DOWN, MOVE and UP at points of its
     * choosing.
     */
    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 5, 5);
        touch(button, MotionEvent.ACTION_UP, 5, 5);
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);
    }

    /** The crop screen, laid out, with a photo red above and blue below. */
    CropView cropView() {
        Application app = RuntimeEnvironment.getApplication();
        // A photo area half as high as the screen is wide: the crop box is 2:1.
        Dimens.slidingPanelMaxHeight = DeviceInfo.getScreenWidth() / 2;
        CropView view = new CropView(app, null);
        view.setCropViewListener(new CropView.CropListener() {
            @Override public void onCropped(Bitmap croppedImage) { cropped = croppedImage; }
            @Override public void onBack() { }
        });
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Rows 200 and below are turned blue, so a crop whose top row is red and bottom row is
        // blue crosses the middle.
        for (int y = 200; y < 400; y++) for (int x = 0; x < 400; x++) photo.setPixel(x, y, Color.BLUE);
        view.setCropImage(photo);
        layOut(view);
        return view;
    }

    @Test
    public void cropKeepsTheScreenToPhotoAreaRatioWhileACornerIsDragged() {
        CropView view = cropView();
        tap(view.nextButton);
        // The first box is full width at 2:1, which makes it 400x200.
        assertEquals(400, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(0, 199));

        // The bottom-right corner dragged left by a quarter of the frame: smaller, still 2:1.
        CropImageView image = view.cropImage;
        float right = image.frameRect.right, bottom = image.frameRect.bottom;
        touch(image, MotionEvent.ACTION_DOWN, right, bottom);
        // Moving the corner a quarter of the frame width off the right edge leaves three quarters,
        // the expected 300 of the 400 photo pixels.
        touch(image, MotionEvent.ACTION_MOVE, right - image.frameRect.width() / 4, bottom);
        touch(image, MotionEvent.ACTION_UP, right - image.frameRect.width() / 4, bottom);
        tap(view.nextButton);
        assertEquals(300, cropped.getWidth());
        // Allows one pixel of rounding when checking that the width is twice the height.
        assertTrue(Math.abs(cropped.getWidth() - 2 * cropped.getHeight()) <= 1);
    }

    @Test
    public void theDraggedFrameOutlivesALaterLayoutPass() {
        CropView view = cropView();
        CropImageView image = view.cropImage;
        float right = image.frameRect.right, bottom = image.frameRect.bottom;
        touch(image, MotionEvent.ACTION_DOWN, right, bottom);
        touch(image, MotionEvent.ACTION_MOVE, right - image.frameRect.width() / 4, bottom);
        touch(image, MotionEvent.ACTION_UP, right - image.frameRect.width() / 4, bottom);
        // the screen lays itself out again, at the same size, before the user taps next
        image.requestLayout();
        layOut(view);
        tap(view.nextButton);
        assertEquals(300, cropped.getWidth());
    }
}
