package com.selverel.libs.facedetector.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.selverel.libs.facedetector.MFLocalFaceTrack;
import com.selverel.libs.facedetector.MFLocalFaceTrack2;
import com.selverel.libs.signal.LifecycleActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Live tracking as the README starts it: a phone's front camera, a screen with a tracking view, and
 * camera frames of a drawn face (HairDetectionJobTest's platform face detector finds its skin).
 */
final class LiveTracking {
    private LiveTracking() {
    }

    /** A screen with the tracking view that start makes and sets up, as the view's API asks. */
    public static class Host extends LifecycleActivity {
        static Consumer<Host> show;
        View view;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            show.accept(this);
        }
    }

    /** What a tracking view reports: each update's points and whether the face was lost, and each calibration's outcome. */
    static final class Recorder implements MFLocalFaceTrack.OnPointsUpdateListener, MFLocalFaceTrack.OnCalibrateListener,
            MFLocalFaceTrack2.OnPointsUpdateListener, MFLocalFaceTrack2.OnCalibrateListener {
        final List<float[]> points = new ArrayList<>();
        final List<Boolean> lost = new ArrayList<>();
        final List<Boolean> calibrations = new ArrayList<>();

        @Override public void onPointsUpdated(MFLocalFaceTrack ft, float[] pts, boolean isLost, boolean needToReset) {
            points.add(pts);
            lost.add(isLost);
        }
        @Override public void onPointsUpdated(MFLocalFaceTrack2 ft, float[] pts, boolean noFace, boolean isLost) {
            points.add(pts);
            lost.add(noFace);
        }
        @Override public void onCalibrateStarted(MFLocalFaceTrack ft, Bitmap bitmap) {
        }
        @Override public void onCalibrateStarted(MFLocalFaceTrack2 ft, Bitmap bitmap) {
        }
        @Override public void onCalibrateFinished(MFLocalFaceTrack ft, boolean ok) {
            calibrations.add(ok);
        }
        @Override public void onCalibrateFinished(MFLocalFaceTrack2 ft, boolean ok) {
            calibrations.add(ok);
        }
    }

    /**
     * Adds a front camera mounted at 270 degrees, as on most phones, and starts a Host showing the
     * view make makes, set up by setup.
     */
    static <V extends View> ActivityController<Host> start(Function<Context, V> make, BiConsumer<V, LifecycleActivity> setup) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Host.show = host -> {
            V view = make.apply(host);
            host.view = view;
            host.setContentView(view);
            setup.accept(view, host);
        };
        return Robolectric.buildActivity(Host.class).setup();
    }

    /**
     * A width x height NV21 frame of that camera whose picture, upright once turned clockwise by
     * turn (90 or 270) degrees and mirrored, shows a face (or none) on a grey ground, all of it
     * speckled and moved dx pixels to the right.
     */
    static byte[] frame(int width, int height, int turn, boolean face, int dx) {
        int w = height, h = width;
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(0xFF808080);
        if (face) {
            float s = w / 3f, x = w / 2f + dx, y = h / 2f;
            Paint paint = new Paint();
            paint.setColor(0xFFE6B48C); // the skin that detector looks for
            canvas.drawOval(x - s / 2, y - s * 2 / 3, x + s / 2, y + s * 2 / 3, paint);
            paint.setColor(0xFF302828);
            canvas.drawOval(x - s / 2, y - s / 4, x - s / 6, y - s / 6, paint);
            canvas.drawOval(x + s / 6, y - s / 4, x + s / 2, y - s / 6, paint);
            paint.setColor(0xFFA03838);
            canvas.drawOval(x - s / 4, y + s / 2, x + s / 4, y + s * 3 / 5, paint);
        }
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int sy = 0; sy < height; sy++) {
            for (int sx = 0; sx < width; sx++) {
                int x = turn == 90 ? sy : height - 1 - sy, y = turn == 90 ? sx : width - 1 - sx;
                int c = px[y * w + x];
                // the speckle, a hash of the place in the picture, moves with it
                int k = (x - dx) * 0x9E3779B1 ^ y * 0x85EBCA6B;
                k = (k ^ k >>> 15) * 0x2C1B3C6D;
                int n = ((k ^ k >>> 12) & 15) - 8;
                int r = (c >> 16 & 255) + n, g = (c >> 8 & 255) + n, b = (c & 255) + n;
                nv21[sy * width + sx] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (((sx | sy) & 1) == 0) {
                    int i = width * height + sy / 2 * width + sx;
                    nv21[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[i + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /** Waits up to 5 s for a background job to add its count-th result to the list. */
    static void await(List<?> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * The view (its calibrate given) calibrates on a face in the camera's width x height frames,
     * turned by turn degrees, and follows it 20 pixels to the right; on a frame with no face it
     * fails to calibrate.
     */
    static void calibratesOnAFaceAndFollowsIt(Recorder seen, Runnable calibrate, Camera camera, int width, int height, int turn)
            throws InterruptedException {
        calibrate.run();
        shadowOf(camera).invokePreviewCallback(frame(width, height, turn, true, 0));
        await(seen.calibrations, 1);
        shadowOf(camera).invokePreviewCallback(frame(width, height, turn, true, 0));
        shadowOf(camera).invokePreviewCallback(frame(width, height, turn, true, 20));
        calibrate.run();
        shadowOf(camera).invokePreviewCallback(frame(width, height, turn, false, 0));
        await(seen.calibrations, 2);

        assertEquals(List.of(true, false), seen.calibrations);
        assertEquals(List.of(false, false), seen.lost);
        // every point lies 20 pixels right of its place in the first update
        float[] before = seen.points.get(0), after = seen.points.get(1);
        for (int i = 0; i < before.length; i += 2) {
            assertEquals("x of point " + i / 2, before[i] + 20, after[i], 1.5f);
            assertEquals("y of point " + i / 2, before[i + 1], after[i + 1], 1.5f);
        }
    }
}
