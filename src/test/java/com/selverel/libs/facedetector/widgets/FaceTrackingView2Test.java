package com.selverel.libs.facedetector.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.libs.facedetector.Application.MyApplication;
import com.selverel.libs.facedetector.MFLocalFaceTrack2;
import com.selverel.libs.g.LifecycleActivity;
import com.selverel.myshadecore.HairDetectionJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/** Live tracking over the camera view: the camera's frames reach MFLocalFaceTrack2 as bitmaps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = HairDetectionJobTest.ShadowFaceDetector.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTrackingView2Test {

    /** A screen with the tracking view, set up as its API asks. */
    public static class Host extends LifecycleActivity {
        FaceTrackingView2 view;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            view = new FaceTrackingView2(this);
            setContentView(view);
            view.setup(this);
        }
    }

    private final List<float[]> points = new ArrayList<>();
    private final List<Boolean> lost = new ArrayList<>();
    private final List<Boolean> calibrations = new ArrayList<>();

    @Test
    public void calibratesOnAFaceAndFollowsIt() throws InterruptedException {
        ActivityController<Host> controller = LiveTracking.start(Host.class);
        Host host = controller.get();
        host.view.setOnPointsUpdateListener((ft, pts, noFace, isLost) -> {
            points.add(pts);
            lost.add(noFace);
        });
        host.view.setOnCalibrateListener(new MFLocalFaceTrack2.OnCalibrateListener() {
            @Override public void onCalibrateStarted(MFLocalFaceTrack2 ft, Bitmap bitmap) {
            }
            @Override public void onCalibrateFinished(MFLocalFaceTrack2 ft, boolean ok) {
                calibrations.add(ok);
            }
        });
        host.view.startCamera();

        // the window system's part: the camera preview's surface is created and sized
        SurfaceView surface = previewSurface(host.view);
        SurfaceHolder holder = surface.getHolder();
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        fake.emitSurfaceChanged(0, 1, 1);
        Camera camera = host.view.cameraView().camera();
        for (int i = 0; i < 200 && !shadowOf(camera).isPreviewing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(camera).isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // the view hands the tracker one bitmap that each frame overwrites, so frames wait for
        // the calibration; the view turns the frames 90 degrees and mirrors them
        host.view.calibrate();
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(size.width, size.height, 90, true, 0));
        LiveTracking.await(calibrations, 1);
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(size.width, size.height, 90, true, 0));
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(size.width, size.height, 90, true, 20));
        host.view.calibrate();
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(size.width, size.height, 90, false, 0));
        LiveTracking.await(calibrations, 2);

        assertEquals(List.of(true, false), calibrations);
        assertEquals(List.of(false, false), lost);
        LiveTracking.assertMovedRight(points.get(0), points.get(1), 20);
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    private static SurfaceView previewSurface(View view) {
        if (view instanceof SurfaceView && !(view instanceof GLSurfaceView)) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = previewSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
