/*
 * Tests of hair detection on the adjust screen using native graphics, with the platform
 * FaceDetector shadowed by a scan that boxes the skin-coloured pixels. A head is drawn into the
 * camera app's output file and the photo is passed through the crop screen, using PhotoJobsTest's
 * helpers. The first test counts how much of the hair, face and ground the resulting mask covers.
 * The second holds detection on a latch, presses Back, then sends the back signal and expects the
 * adjust screen to open with an empty mask. The static latch is shared by the shadow and the tests
 * and is cleared after each test.
 */
package com.selverel.myshadecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;

import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/** The hair mask after the crop when the platform detector finds a face (shadowed here). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HairDetectionJobTest.ShadowFaceDetector.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairDetectionJobTest {

    /**
     * These two colours both draw the photo and classify its pixels through near, so JPEG drift
     * must stay under near's tolerance.
     */
    static final int HAIR = 0xFF3C2818, SKIN = 0xFFE6B48C;

    /**
     * The platform detector finds the skin-coloured face of the photo (eyes a third of the way down,
     * two thirds of its width apart). While hold is set it waits for it first, and an interrupted
     * wait finds no face.
     */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * The field is volatile because the test thread sets it while detection reads it on
         * another thread.
         */
        static volatile CountDownLatch hold;
        /**
         * The real detector is needed because FaceDetector.Face's constructor takes its enclosing
         * detector.
         */
        @RealObject FaceDetector real;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // While hold is set, detection blocks until the latch opens or the thread is
            // interrupted. An interrupt reports zero faces, and the Back test expects that
            // outcome.
            if (hold != null) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            RectF face = null;
            // Every pixel is scanned, and each one near the skin colour widens a bounding box that
            // starts as the first such point.
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    if (near(bitmap.getPixel(x, y), SKIN)) {
                        if (face == null) {
                            face = new RectF(x, y, x, y);
                        }
                        face.union(x, y);
                    }
                }
            }
            if (face == null) {
                return 0;
            }
            // Face's constructor and fields are not public, so it is built and filled through
            // reflection.
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(faces[0], "mMidPointX", face.centerX());
            // For a box spanning x 155 to 245 and y 158 to 290, this gives a midpoint of (200,
            // 202) and an eye distance of 60.
            ReflectionHelpers.setField(faces[0], "mMidPointY", face.top + face.height() / 3);
            ReflectionHelpers.setField(faces[0], "mEyesDist", face.width() * 2 / 3);
            ReflectionHelpers.setField(faces[0], "mConfidence", 0.9f);
            return 1;
        }
    }

    /**
     * Alpha is ignored; each colour channel must differ by less than 24 either way.
     */
    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24;
    }

    @After
    public void release() {
        // The latch is static, so it is cleared to stop one test's hold from blocking the next.
        ShadowFaceDetector.hold = null;
    }

    /** The camera app's picture: a head on a pale ground, dark hair around and above the face. */
    static void cameraPhotoOfAHead(MainActivity activity) throws Exception {
        PhotoJobsTest.choosePhotoSource(activity, R.id.upload_photo_camera);
        PhotoJobsTest.answerPermission(activity, android.Manifest.permission.CAMERA, true);
        Intent camera = PhotoJobsTest.started(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(0xFFC8D2DC);
        Paint paint = new Paint();
        paint.setColor(HAIR);
        // The hair oval reaches from y 75, well above the face oval that starts at 158, and
        // surrounds it.
        canvas.drawOval(new RectF(105, 75, 295, 325), paint);
        paint.setColor(SKIN);
        canvas.drawOval(new RectF(155, 158, 245, 290), paint);
        // The JPEG is written to the path the app put in EXTRA_OUTPUT, as a camera app would.
        // Quality 95 keeps the colours near their drawn values.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // No data comes back; the app reads the file it asked the camera to fill.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        PhotoJobsTest.idle();
    }

    @Test
    public void theAdjustScreenShowsTheDetectedHair() throws Exception {
        MainActivity activity = PhotoJobsTest.tryOnScreen();
        cameraPhotoOfAHead(activity);
        PhotoJobsTest.tap(activity.findViewById(R.id.virtualmakeover_cropview_next));
        PhotoJobsTest.awaitState(activity, MakeoverState.ADJUST_NEW_PHOTO);
        // A frame is drawn before the bitmaps of the adjust views are read.
        PhotoJobsTest.drawFrame(activity.getWindow().getDecorView());

        // Most hair is in the mask, hardly any face or ground.
        Bitmap photo = activity.virtualMakeover.adjustView.imageView.getBitmap();
        Bitmap mask = activity.virtualMakeover.adjustView.maskView.getMask();
        // Element [0] of each array counts the photo's pixels of that class, and element [1]
        // counts those whose mask alpha is above 128. The mask is read at the photo's coordinates,
        // so it must be at least as large as the photo.
        int[] hair = new int[2], skin = new int[2], ground = new int[2];
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                int pixel = photo.getPixel(x, y);
                // Hair is tested first, then skin; everything else, including blended oval edges,
                // counts as ground.
                int[] count = near(pixel, HAIR) ? hair : near(pixel, SKIN) ? skin : ground;
                count[0]++;
                count[1] += Color.alpha(mask.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        // With 20000 hair pixels, for example, more than 14000 of them must be masked.
        assertTrue(hair[1] > hair[0] * 0.7);
        assertTrue(skin[1] < skin[0] * 0.1);
        assertTrue(ground[1] < ground[0] * 0.1);
        assertEquals(0, activity.loadingView.activeLoads);
    }

    @Test
    public void backWhileTheHairIsDetected() throws Exception {
        MainActivity activity = PhotoJobsTest.tryOnScreen();
        cameraPhotoOfAHead(activity);
        // The latch is set only after the photo has loaded, so it blocks the hair detection alone.
        ShadowFaceDetector.hold = new CountDownLatch(1);
        PhotoJobsTest.tap(activity.findViewById(R.id.virtualmakeover_cropview_next));
        PhotoJobsTest.drawFrame(activity.getWindow().getDecorView());
        PhotoJobsTest.idle();
        assertEquals(android.view.View.VISIBLE, activity.loadingView.getVisibility());

        // The activity keeps Back while the loading view shows.
        activity.onBackPressed();
        // The pause gives the worker thread time to act before the looper runs.
        Thread.sleep(200);
        PhotoJobsTest.idle();
        assertEquals(MakeoverState.CROP_NEW_PHOTO, activity.virtualMakeover.curState);
        assertEquals(1, activity.loadingView.activeLoads);

        // The back signal (as LifecycleActivity sends it) cancels the detection: the adjust screen
        // opens with no mask to paint on.
        Integer[] handled = {0};
        // Handlers report through the array; its value of 1 shows the signal was handled once.
        activity.signals.emit("onBackPressed", handled);
        assertEquals(1, (int) handled[0]);
        PhotoJobsTest.awaitState(activity, MakeoverState.ADJUST_NEW_PHOTO);
        Bitmap mask = activity.virtualMakeover.adjustView.maskView.getMask();
        // In a 400-pixel-tall mask this reads row 100, inside the hair oval and above the face; an
        // alpha of 0 there means nothing was masked.
        assertEquals(0, Color.alpha(mask.getPixel(mask.getWidth() / 2, mask.getHeight() / 4)));
        assertEquals(0, activity.loadingView.activeLoads);
    }
}
