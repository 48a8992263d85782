/*
 * Runs the demo activity under Robolectric, with ShadowFaceDetector reporting whatever face its
 * static fields describe. Each test waits for the background detection to finish, then compares
 * the shown bitmap with the asset as loaded. noFace resets eyesDistance after each test, so every
 * test starts with a distance of 0, which the no-face test relies on.
 */
package com.selverel.libs.facedetector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.selverel.libs.facedetector.Activities.FaceDetectionActivity;
import com.selverel.libs.facedetector.Application.MyApplication;
import com.selverel.libs.hairdetector.HairMaskTaskTest.ShadowFaceDetector;
import com.selverel.libs.threading.pool.ThreadPools;
import com.selverel.libs.util.BitmapUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.ThreadPoolExecutor;

/** The library's demo: its face points drawn on the still image (cate.png, 96x128). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ShadowFaceDetector.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDetectionActivityTest {

    @After
    public void noFace() {
        ShadowFaceDetector.eyesDistance = 0;
    }

    /** Starts the demo and lets its detection task run to its answer; gives the shown bitmap. */
    private Bitmap startDemo() throws InterruptedException {
        FaceDetectionActivity activity = Robolectric.buildActivity(FaceDetectionActivity.class).setup().get();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.getExecutor();
        // Polls the shared executor up to 400 times at 25 ms, about ten seconds, and stops early
        // once no task is active.
        for (int i = 0; i < 400 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(25);
        }
        // Runs the main-looper messages queued meanwhile, so results handed to the main thread
        // reach the view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView view = activity.findViewById(R.id.face_detection_imageview);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void drawsTheFaceBoxOnTheImage() throws InterruptedException {
        // face box: left 48-16=32, top 56-14=42, 32 wide, about 43 high
        ShadowFaceDetector.midX = 48;
        ShadowFaceDetector.midY = 56;
        ShadowFaceDetector.eyesDistance = 20;
        Bitmap shown = startDemo();

        // Column 32 is the box's left edge and row 60 lies between top 42 and bottom near 85.
        // Drawing there must keep red from dropping while green falls by more than 40.
        int before = original().getPixel(32, 60), after = shown.getPixel(32, 60);
        assertTrue(Color.red(after) >= Color.red(before) && Color.green(after) < Color.green(before) - 40);
    }

    @Test
    public void noFaceLeavesTheImageAsLoaded() throws InterruptedException {
        // sameAs compares size, config and every pixel.
        assertTrue(startDemo().sameAs(original()));
    }

    private static Bitmap original() {
        return BitmapUtils.loadBitmap("asset://cate.png", Bitmap.Config.ARGB_8888);
    }
}
