/*
 * Starts a FaceTrackingView in a Robolectric host that has a front camera, records the view's
 * point updates and calibration outcomes, starts the camera, and hands the shadow camera to
 * LiveTracking's shared check, which feeds it drawn NV21 frames. HairDetectionJobTest's shadow
 * stands in for the platform face detector, and native graphics mode gives the drawn frames real
 * pixels.
 */
package com.selverel.libs.facedetector.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.selverel.libs.facedetector.Application.MyApplication;
import com.selverel.myshadecore.HairDetectionJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Live tracking over the GL camera preview: the camera's NV21 frames reach MFLocalFaceTrack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = HairDetectionJobTest.ShadowFaceDetector.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTrackingViewTest {

    @Test
    public void calibratesOnAFaceAndFollowsIt() throws InterruptedException {
        FaceTrackingView view = (FaceTrackingView) LiveTracking.start(FaceTrackingView::new, FaceTrackingView::setup).get().view;
        LiveTracking.Recorder seen = new LiveTracking.Recorder();
        view.setOnPointsUpdateListener(seen);
        view.setOnCalibrateListener(seen);
        view.startCamera();
        // Runs the tasks queued on the main looper, so any work that startCamera left there is
        // done before mCamera is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is read by reflection because the test needs its ShadowCamera to push preview
        // frames through invokePreviewCallback.
        Camera camera = ReflectionHelpers.getField(view, "mCamera");

        // the view turns the frames 270 degrees and mirrors them
        LiveTracking.calibratesOnAFaceAndFollowsIt(seen, view::calibrate, camera,
                view.getCameraPreviewWidth(), view.getCameraPreviewHeight(), 270);
    }
}
