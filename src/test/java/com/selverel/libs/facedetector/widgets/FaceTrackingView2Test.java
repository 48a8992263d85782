/*
 * Drives FaceTrackingView2 inside the LiveTracking host activity, with HairDetectionJobTest's
 * ShadowFaceDetector in place of detection. The tests play the window system's part by hand:
 * startPreview fires the preview surface's callbacks and waits until the camera previews. The
 * first test hands the recorder and the view's calibrate to the shared LiveTracking scenario, then
 * checks that pausing the activity releases the camera. The second stops the camera first and
 * checks that a calibration request followed by a frame produces no calibration.
 */
package com.selverel.libs.facedetector.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.libs.facedetector.Application.MyApplication;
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

    @Test
    public void calibratesOnAFaceAndFollowsIt() throws InterruptedException {
        ActivityController<LiveTracking.Host> controller = LiveTracking.start(FaceTrackingView2::new, FaceTrackingView2::setup);
        FaceTrackingView2 view = (FaceTrackingView2) controller.get().view;
        LiveTracking.Recorder seen = new LiveTracking.Recorder();
        // One recorder collects both point updates and calibrations.
        view.setOnPointsUpdateListener(seen);
        view.setOnCalibrateListener(seen);
        view.startCamera();
        Camera camera = startPreview(view);

        Camera.Size size = camera.getParameters().getPreviewSize();
        // the view hands the tracker one bitmap that each frame overwrites, so frames wait for
        // the calibration; the view turns the frames 90 degrees and mirrors them
        LiveTracking.calibratesOnAFaceAndFollowsIt(seen, view::calibrate, camera, size.width, size.height, 90);
        controller.pause();
        // Pausing the activity must release the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void stoppedCameraTracksNoMore() throws InterruptedException {
        FaceTrackingView2 view = (FaceTrackingView2) LiveTracking.start(FaceTrackingView2::new, FaceTrackingView2::setup).get().view;
        LiveTracking.Recorder seen = new LiveTracking.Recorder();
        view.setOnCalibrateListener(seen);
        view.startCamera();
        Camera camera = startPreview(view);
        // The camera is stopped before any frame arrives. The next frame is pushed straight into
        // the camera's preview callback.
        view.stopCamera();

        Camera.Size size = camera.getParameters().getPreviewSize();
        view.calibrate();
        shadowOf(camera).invokePreviewCallback(LiveTracking.frame(size.width, size.height, 90, true, 0));
        // The wait gives a calibration time to appear, and the list must still be empty
        // afterwards.
        LiveTracking.await(seen.calibrations, 1);
        assertEquals(List.of(), seen.calibrations);
    }

    /** The window system's part: the camera preview's surface is created and sized; gives the previewing camera. */
    private static Camera startPreview(FaceTrackingView2 view) throws InterruptedException {
        SurfaceView surface = previewSurface(view);
        SurfaceHolder holder = surface.getHolder();
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that changes the holder's list during the
        // loop does not disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Reports format 0 and a 1 × 1 size, enough for the view to start the preview.
        fake.emitSurfaceChanged(0, 1, 1);
        Camera camera = view.cameraView().camera();
        // Waits up to 200 × 10 ms, about two seconds, idling the main looper each turn in case the
        // preview start is posted there.
        for (int i = 0; i < 200 && !shadowOf(camera).isPreviewing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    private static SurfaceView previewSurface(View view) {
        // A GLSurfaceView is also a SurfaceView, so it is skipped. The search is depth-first and
        // returns the first plain SurfaceView, or null when none is found.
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
