/*
 * Runs HairMaskTask on a drawn head while a shadow of the platform face detector reports whatever
 * face the test sets, or none. runTask waits for the task's callback by sleeping and idling the
 * main looper. The test then reads the mask's alpha at chosen points inside the hair, the face and
 * the ground. After each test the shadow goes back to reporting no face, so the static state never
 * carries from one test to the next.
 */
package com.selverel.libs.hairdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Looper;

import com.selverel.libs.facedetector.Application.MyApplication;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = HairMaskTaskTest.ShadowFaceDetector.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairMaskTaskTest {

    /** The platform detector reports the face set here (eye midpoint and eye distance), or none. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * These are static so a test can set them before the task makes its detector; an eye
         * distance of 0 means no face is found.
         */
        public static float midX, midY, eyesDistance;
        /**
         * This is the real detector behind the shadow, needed because a FaceDetector.Face is an
         * inner object built from its outer detector.
         */
        @RealObject FaceDetector real;

        /**
         * Fills only faces[0] and returns how many faces were found, 0 or 1.
         */
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            if (eyesDistance == 0) {
                return 0;
            }
            // The Face is built by reflection with its outer detector, and its private fields are
            // then set by name.
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(faces[0], "mMidPointX", midX);
            ReflectionHelpers.setField(faces[0], "mMidPointY", midY);
            ReflectionHelpers.setField(faces[0], "mEyesDist", eyesDistance);
            ReflectionHelpers.setField(faces[0], "mConfidence", 0.9f);
            return 1;
        }
    }

    private HairMaskTask task;
    private Bitmap mask;
    private boolean finished;

    @After
    public void noFace() {
        // Resets the shadow to report no face, so noFaceGivesNoMask holds whatever order the tests
        // run in.
        ShadowFaceDetector.eyesDistance = 0;
    }

    /** A head on a pale ground: dark hair around and above a skin-coloured face. */
    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(0xFFC8D2DC);
        Paint paint = new Paint();
        paint.setColor(0xFF3C2818);
        // The hair oval spans x 55–245 and y 65–315. The face oval inside it spans x 105–195 and y
        // 148–280, so hair shows above the face (y 65–148) and on both sides of it.
        canvas.drawOval(new RectF(55, 65, 245, 315), paint);
        paint.setColor(0xFFE6B48C);
        canvas.drawOval(new RectF(105, 148, 195, 280), paint);
        return photo;
    }

    private void runTask(Bitmap photo) throws InterruptedException {
        task = new HairMaskTask(photo, (t, result) -> {
            mask = result;
            finished = true;
        });
        task.execute();
        // Waits at most 400 × 25 ms = 10 s, idling the main looper each turn so that a callback
        // delivered through it can run.
        for (int i = 0; i < 400 && !finished; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished);
    }

    private int alpha(int x, int y) {
        return Color.alpha(mask.getPixel(x, y));
    }

    @Test
    public void maskCoversTheHairAroundTheReportedFace() throws InterruptedException {
        // The eye midpoint (150, 190) lies in the upper part of the drawn face oval, and the eyes
        // are 60 px apart.
        ShadowFaceDetector.midX = 150;
        ShadowFaceDetector.midY = 190;
        ShadowFaceDetector.eyesDistance = 60;
        runTask(photo());

        assertNotNull(mask);
        assertEquals(300, mask.getWidth());
        assertEquals(400, mask.getHeight());
        assertNotNull(task.faceBox);
        assertTrue(alpha(150, 110) > 200);  // hair above the face
        assertTrue(alpha(80, 200) > 200);   // hair beside it
        assertTrue(alpha(150, 230) < 50);   // the face
        // At y 100 the hair oval reaches only about x 84–216, so x 228 is pale ground.
        assertTrue(alpha(228, 100) < 50);   // ground beside the hair, within reach of the search
        assertTrue(alpha(10, 10) < 50);
    }

    @Test
    public void noFaceGivesNoMask() throws InterruptedException {
        // No face is set, so eyesDistance is 0 and findFaces returns 0. The task must still call
        // back, but with a null mask and no face box.
        runTask(photo());

        assertNull(mask);
        assertNull(task.faceBox);
    }
}
