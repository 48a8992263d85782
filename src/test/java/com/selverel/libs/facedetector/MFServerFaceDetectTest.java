/*
 * Runs MFServerFaceDetect against a FacePointServer that is started before each test and stopped
 * after it. The photos are drawn in code, and the test checks the points delivered to the
 * callback. detect runs the task and pumps the main looper until the callback sets answered, so
 * the results land in the fields on the test thread. Expected eye boxes come from
 * detectFacePointsOffline on the drawn face box. Each box edge may differ by at most 3 pixels.
 */
package com.selverel.libs.facedetector;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import com.selverel.geometry.BoundingBox;
import com.selverel.libs.facedetector.impl.MFServerFaceDetect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import facepoints.FacePointServer;

/** Face points from the server: the photo is posted to the stand-in server, its answer read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MFServerFaceDetectTest {
    private FacePointServer server;
    private FacePoints points;
    private boolean answered;

    @Before
    public void startServer() throws Exception {
        server = FacePointServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Removes URL_PROPERTY so no later test sees this server's address.
        System.clearProperty(FacePointServer.URL_PROPERTY);
    }

    private void detect(Bitmap photo) throws InterruptedException {
        // Reset on every call because one test calls detect twice.
        answered = false;
        new MFServerFaceDetect(photo, (task, result) -> {
            points = result;
            answered = true;
        }).execute();
        // Waits up to 400 × 25 ms, about ten seconds. Idling each turn lets a callback posted to
        // the main looper run.
        for (int i = 0; i < 400 && !answered; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered);
    }

    /** A 300x400 photo on a blue background, with a skin-toned oval face filling the given box, if any. */
    private static Bitmap photo(RectF face) {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // The leading FF makes the background opaque.
        photo.eraseColor(0xFF4060A0);
        if (face != null) {
            Paint skin = new Paint();
            skin.setColor(0xFFE0AC8C);
            // The oval is inscribed in the RectF, so the face's bounding box equals that RectF.
            new Canvas(photo).drawOval(face, skin);
        }
        return photo;
    }

    private static void assertNear(RectF expected, RectF actual) {
        String both = expected + " vs " + actual;
        // The message shows both boxes when an edge is off by more than 3.
        assertTrue(both, Math.abs(expected.left - actual.left) <= 3 && Math.abs(expected.top - actual.top) <= 3);
        assertTrue(both, Math.abs(expected.right - actual.right) <= 3 && Math.abs(expected.bottom - actual.bottom) <= 3);
    }

    @Test
    public void pointsFollowTheFaceInThePhoto() throws InterruptedException {
        // Both faces are 120 × 160, one at the upper left and one at the lower right, so only
        // position differs and a detector that ignores position fails.
        for (RectF face : new RectF[] {new RectF(20, 30, 140, 190), new RectF(160, 220, 280, 380)}) {
            detect(photo(face));

            // the face's own box, and the eyes where the app's fallback puts them in that box
            BoundingBox box = new BoundingBox();
            box.left = face.left;
            box.top = face.top;
            box.width = face.width();
            box.height = face.height();
            FacePoints expected = MFServerFaceDetect.detectFacePointsOffline(box);
            assertNear(face, new RectF(points.getFaceBoxDetected()));
            for (boolean left : new boolean[] {true, false}) {
                RectF eye = new RectF(), expectedEye = new RectF();
                points.getEyeBox(eye, left);
                expected.getEyeBox(expectedEye, left);
                assertNear(expectedEye, eye);
            }
        }
    }

    @Test
    public void photoWithNoFaceGetsNoPoints() throws InterruptedException {
        detect(photo(null));

        // A plain background still produces an answer, but with null points.
        assertNull(points);
    }

    @Test
    public void noAnswerGivesNoPoints() throws InterruptedException {
        // The callback must still run with null points after the server is stopped, because detect
        // asserts answered.
        server.stop();
        detect(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));

        assertNull(points);
    }
}
