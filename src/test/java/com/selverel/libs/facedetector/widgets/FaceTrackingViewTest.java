package com.selverel.libs.facedetector.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.selverel.libs.facedetector.Application.MyApplication;
import com.selverel.libs.facedetector.MFLocalFaceTrack;
import com.selverel.libs.g.LifecycleActivity;
import com.selverel.myshadecore.HairDetectionJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Live tracking over the GL camera preview: the camera's NV21 frames reach MFLocalFaceTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = HairDetectionJobTest.ShadowFaceDetector.class)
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
    private final List<Boolean> lost = new ArrayList<>();
    private final List<Boolean> calibrations = new ArrayList<>();

    @Test
    public void calibratesOnAFaceAndFollowsIt() throws InterruptedException {
        Host host = LiveTracking.start(Host.class).get();
        host.view.setOnPointsUpdateListener((ft, pts, isLost, needToReset) -> {
            points.add(pts);
            lost.add(isLost);
        });
        host.view.setOnCalibrateListener(new MFLocalFaceTrack.OnCalibrateListener() {
            @Override public void onCalibrateStarted(MFLocalFaceTrack ft, Bitmap bitmap) {
            }
            @Override public void onCalibrateFinished(MFLocalFaceTrack ft, boolean ok) {
                calibrations.add(ok);
            }
        });
        host.view.startCamera();
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(host.view, "mCamera");
        int width = host.view.getCameraPreviewWidth(), height = host.view.getCameraPreviewHeight();

        // the view turns the frames 270 degrees and mirrors them
        host.view.calibrate();
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(width, height, 270, true, 0));
        LiveTracking.await(calibrations, 1);
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(width, height, 270, true, 0));
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(width, height, 270, true, 20));
        host.view.calibrate();
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(width, height, 270, false, 0));
        LiveTracking.await(calibrations, 2);

        assertEquals(List.of(true, false), calibrations);
        assertEquals(List.of(false, false), lost);
        LiveTracking.assertMovedRight(points.get(0), points.get(1), 20);
    }
}
