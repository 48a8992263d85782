package com.selverel.libs.facedetector.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/** Live tracking over the camera view: the camera's frames reach MFLocalFaceTrack2 as bitmaps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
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
    private final List<Bitmap> calibrated = new ArrayList<>();
    private final List<Boolean> calibrations = new ArrayList<>();

    @Test
    public void cameraFramesReachTheTracker() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);

        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        host.view.setOnPointsUpdateListener((ft, pts, isLost, needToReset) -> points.add(pts));
        host.view.setOnCalibrateListener(new MFLocalFaceTrack2.OnCalibrateListener() {
            @Override public void onCalibrateStarted(MFLocalFaceTrack2 ft, Bitmap bitmap) {
                calibrated.add(bitmap);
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
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        host.view.calibrate();
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 200 && calibrations.isEmpty(); i++) {
            Thread.sleep(10);
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertEquals(1, points.size());
        assertEquals(List.of(false), calibrations); // the platform finds no face here
        assertEquals(size.height, calibrated.get(0).getWidth());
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
