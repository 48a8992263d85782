package com.selverel.libs.facedetector.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.selverel.libs.facedetector.Application.MyApplication;
import com.selverel.libs.facedetector.MFLocalFaceTrack;
import com.selverel.libs.g.LifecycleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Live tracking over the GL camera preview: the camera's NV21 frames reach MFLocalFaceTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTrackingViewTest {

    /** A screen with the tracking view, set up as its API asks. */
    public static class Host extends LifecycleActivity {
        FaceTrackingView view;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = new FaceTrackingView(this);
            setContentView(view);
            view.setup(this);
        }
    }

    private final List<float[]> points = new ArrayList<>();
    private final List<Bitmap> calibrated = new ArrayList<>();
    private final List<Boolean> calibrations = new ArrayList<>();

    @Test
    public void cameraFramesReachTheTracker() throws InterruptedException {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.view.setOnPointsUpdateListener((ft, pts, isLost, needToReset) -> points.add(pts));
        host.view.setOnCalibrateListener(new MFLocalFaceTrack.OnCalibrateListener() {
            @Override public void onCalibrateStarted(MFLocalFaceTrack ft, Bitmap bitmap) {
                calibrated.add(bitmap);
            }
            @Override public void onCalibrateFinished(MFLocalFaceTrack ft, boolean ok) {
                calibrations.add(ok);
            }
        });
        host.view.startCamera();
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(host.view, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        byte[] frame = new byte[host.view.getCameraPreviewWidth() * host.view.getCameraPreviewHeight() * 3 / 2];
        host.view.calibrate();
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 200 && calibrations.isEmpty(); i++) {
            Thread.sleep(10);
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(1, points.size());
        assertEquals(List.of(false), calibrations); // the platform finds no face here
        assertEquals(host.view.getDisplayWidth(), calibrated.get(0).getWidth());
    }
}
