/*
 * Shows a live camera preview with an overlay for tracked face points, and drives an
 * MFLocalFaceTrack2 tracker from each camera frame. Frames arrive in didGetFrame: a pending
 * calibrate() request calibrates the tracker on that frame, otherwise the frame runs through face
 * finding, error checking and optical flow. A pending capture() request posts work to a worker
 * thread that hands a copy of the frame to the capture listener. While the camera's own face
 * detector is in use, onFaceDetection feeds it the first detected face. setup() creates the
 * tracker, so frames and most tracker calls do nothing until it has run.
 */
package com.selverel.libs.facedetector.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selverel.libs.facedetector.CameraUtils;
import com.selverel.libs.facedetector.MFLocalFaceTrack2;
import com.selverel.libs.facedetector.WorkerThread;
import com.selverel.libs.facedetector.drawables.PointsDrawable;
import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.facedetector.widgets.camera.CameraPurpose;
import com.selverel.libs.facedetector.widgets.camera.CameraView;
import com.selverel.libs.facedetector.widgets.camera.FrameListener;
import com.selverel.libs.signal.LifecycleActivity;
import com.selverel.libs.signal.SignalBus;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.utils.ElapsedTimer;

public class FaceTrackingView2 extends FrameLayout implements Camera.FaceDetectionListener, FrameListener, SignalBus.SignalListener {

    static final String TAG = FaceTrackingView2.class.getSimpleName();

    private ImageView mPointsOverlayView;
    private PointsDrawable mPointsDrawable;
    /**
     * True while face position is expected from the camera's detector; once false, every
     * non-calibration frame calls findFace instead. Only a calibration frame clears it, and
     * nothing sets it back.
     */
    private boolean mCameraFaceTrackingEnabled;
    /**
     * Set by every onFaceDetection callback and cleared each time detection is started, so
     * calibration can tell whether the camera detector has delivered anything since that start.
     */
    private boolean mCameraFaceTrackingReceived;
    /**
     * One-shot requests from calibrate() and capture(), consumed by the next frame in didGetFrame;
     * mCapture stays set until the capture worker's handler is ready.
     */
    private boolean mCalibrate;
    private boolean mCapture;
    CameraView mCameraView;
    MFLocalFaceTrack2 mFaceTracking;
    OnCaptureListener mCaptureListener;
    WorkerThread mCaptureThread;

    /**
     * Called from a task posted to mCaptureThread, with the result of JNIWrapper.copy on the
     * frame.
     */
    public interface OnCaptureListener {
        void onCaptured(FaceTrackingView2 trackingView, Bitmap capture);
    }

    public FaceTrackingView2(Context context) {
        super(context);
        init(context, null);
    }

    public FaceTrackingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The overlay is added after the camera view, so it draws on top. Its PointsDrawable is
     * attached only in didGetFrame, once the tracker reports a display size.
     */
    private void init(Context context, AttributeSet attrs) {
        mCameraView = new CameraView(context, CameraPurpose.VIDEO);
        addView(mCameraView);
        mCameraView.setFrameListener(this);

        mPointsOverlayView = new ImageView(getContext());
        mPointsOverlayView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPointsOverlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPointsOverlayView);

        mPointsDrawable = new PointsDrawable();

        mCameraFaceTrackingEnabled = true;
        mCameraFaceTrackingReceived = false;
        mCalibrate = false;
        mCapture = false;

        mCaptureThread = new WorkerThread();
    }

    public CameraView cameraView() {
        return mCameraView;
    }

    /**
     * Until this runs, mFaceTracking is null: the listener setters do nothing, startCamera skips
     * face detection and didGetFrame ignores frames.
     */
    public void setup(LifecycleActivity parentActivity) {
        mFaceTracking = new MFLocalFaceTrack2(parentActivity);
        parentActivity.signals.connectAll(this);
        parentActivity.signals.connectAll(mCaptureThread);
        parentActivity.signals.connectAll(mCameraView); // the camera is let go on pause and taken again on resume
    }

    public void setOnCalibrateListener(MFLocalFaceTrack2.OnCalibrateListener listener) {
        if(mFaceTracking != null)
            mFaceTracking.setOnCalibrateListener(listener);
    }

    public void setOnCaptureListener(OnCaptureListener listener) {
        mCaptureListener = listener;
    }

    public void setOnPointsUpdateListener(MFLocalFaceTrack2.OnPointsUpdateListener listener) {
        if(mFaceTracking != null)
            mFaceTracking.setOnPointsUpdateListener(listener);
    }

    public void setOnFrameResetListener(MFLocalFaceTrack2.OnFrameResetListener listener) {
        if(mFaceTracking != null)
            mFaceTracking.setOnFrameResetListener(listener);
    }

    public void setDebugDelegate(MFLocalFaceTrack2.DebugDelegate delegate) {
        mFaceTracking.setDebugDelegate(delegate);
    }

    /**
     * Restarts the camera only if the view is currently shown; otherwise it stays stopped until
     * onVisibilityChanged starts it.
     */
    public void setCameraOrientation(CameraUtils.CameraOrientation orientation) {
        stopCamera();
        if(mIsShown)
            startCamera();
    }

    /**
     * Must run on the main thread. It re-attaches this view as the frame listener and, once setup
     * has made a tracker, starts the camera's own face detection.
     */
    public void startCamera() {
        ThreadUtil.assertMainThread();

        mCameraView.setFrameListener(this);
        if(mFaceTracking != null) {
            startCameraFaceDetection();
        }
    }

    /**
     * Clears the frame listener, so the camera view has no listener to notify until startCamera
     * sets it again.
     */
    public void stopCamera() {
        mCameraView.setFrameListener(null);
        stopCameraFaceDetection();
    }

    /**
     * If the camera reports a maximum face count of 0, detection is never started and no callback
     * ever arrives. The first calibration then finds mCameraFaceTrackingReceived still false and
     * switches to local tracking.
     */
    private void startCameraFaceDetection() {
        if(mCameraView.camera() != null) {
            Camera.Parameters params = mCameraView.camera().getParameters();

            if(params.getMaxNumDetectedFaces() > 0 && params.getMaxNumDetectedFaces() <= 128) {
                // Any failure while starting is printed and swallowed, and the view goes on
                // without camera face callbacks.
                try {
                    mCameraView.camera().startFaceDetection();
                    mCameraView.camera().setFaceDetectionListener(this);
                    mCameraFaceTrackingReceived = false;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopCameraFaceDetection() {
        Camera camera = mCameraView.camera();
        if(camera != null) {
            // Failures are printed and ignored, so stopping never throws to the caller.
            try {
                camera.stopFaceDetection();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void calibrate() {
        mCalibrate = true;
    }

    public void capture() {
        mCapture = true;
    }

    /**
     * Does nothing before setup. Otherwise it forces a full tracker reset and increments the
     * tracker's partialReset counter.
     */
    public void reset() {
        if(mFaceTracking != null) {
            mFaceTracking.forceFullReset();
            mFaceTracking.partialReset++;
        }
    }

    public int getCameraPreviewWidth() {
        return mFaceTracking.getCameraPreviewWidth();
    }

    public int getCameraPreviewHeight() {
        return mFaceTracking.getCameraPreviewHeight();
    }

    public int getDisplayWidth() {
        return mFaceTracking.getDisplayWidth();
    }

    public int getDisplayHeight() {
        return mFaceTracking.getDisplayHeight();
    }

    /**
     * Holds the last isShown() result; it starts false, so the first time the view becomes shown
     * the camera starts.
     */
    private boolean mIsShown;
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown() also reflects ancestors, so callbacks that leave the effective visibility
        // unchanged are ignored rather than restarting the camera.
        if(isShown() != mIsShown) {
            mIsShown = isShown();
            if(mIsShown)
                startCamera();
            else
                stopCamera();
        }
    }

    @Override
    public void didGetFrame(final Bitmap bitmap) {

        if(mFaceTracking != null) {
            ElapsedTimer timer = new ElapsedTimer();
            // The overlay drawable is set once, on the first frame with a positive display size;
            // until then getDrawable() stays null and the check repeats on each frame.
            if(mPointsOverlayView.getDrawable() == null && getDisplayWidth() > 0 && getDisplayHeight() > 0) {
                mPointsDrawable.setContentSize(getDisplayWidth(), getDisplayHeight());
                mPointsOverlayView.setImageDrawable(mPointsDrawable);
            }
            timer.log("onPreviewFrame init");
            // Resetting startTime after each log makes each logged time cover only the step just
            // finished.
            timer.startTime = SystemClock.elapsedRealtime();

            if (mCalibrate) {
                // The camera detector is enabled but has sent no callback since it started, so it
                // is stopped and this and later frames use local findFace.
                if (mCameraFaceTrackingEnabled && !mCameraFaceTrackingReceived) {
                    // switch to local face tracking only
                    stopCameraFaceDetection();
                    mCameraFaceTrackingEnabled = false;
                }

                mFaceTracking.calibrate(bitmap);

                mCalibrate = false;
                timer.log("onPreviewFrame calibrate");
                timer.startTime = SystemClock.elapsedRealtime();
            } else {
                // With camera detection active, face position comes from onFaceDetection instead;
                // findError and optical flow run on every non-calibration frame in either mode.
                if (!mCameraFaceTrackingEnabled)
                    mFaceTracking.findFace(bitmap);
                timer.log("onPreviewFrame find face");
                timer.startTime = SystemClock.elapsedRealtime();

                mFaceTracking.findError(bitmap);
                timer.log("onPreviewFrame find error");
                timer.startTime = SystemClock.elapsedRealtime();

                mFaceTracking.findNextPointsWithOpticalFlow(bitmap);
                timer.log("onPreviewFrame optical flow");
                timer.startTime = SystemClock.elapsedRealtime();
            }

            if (mCapture) {

                // A Thread can be started only once, so the worker is started only while still
                // NEW, and later captures reuse it.
                if(mCaptureThread.getState() == Thread.State.NEW)
                    mCaptureThread.start();

                // If the handler isn't ready, mCapture stays true and the capture is retried on a
                // later frame with that frame's bitmap.
                if(mCaptureThread.isHandlerReady()) {
                    mCaptureThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is checked, and the frame copied, only when the task
                            // runs on the worker.
                            if (mCaptureListener != null) {
                                Bitmap copy = JNIWrapper.copy(bitmap, null);
                                mCaptureListener.onCaptured(FaceTrackingView2.this, copy);
                            }
                        }
                    });

                    mCapture = false;
                }
            }
        }
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // Only the first face is passed on; an empty array still counts as a received callback, so
        // calibration keeps camera detection.
        if(faces != null && faces.length > 0)
            mFaceTracking.setCameraFaceCoordinates(faces[0]);
        mCameraFaceTrackingReceived = true;
    }

    @Override
    public void onSignal(Object source, Comparable<?> signal, Object[] args) {
        // The activity's onDestroy signal releases all framebuffers held by GPUImage's
        // FramebufferCache singleton; other signals are ignored.
        if(signal.equals("onDestroy")) {
            jp.co.cyberagent.android.gpuimage.FramebufferCache.getInstance().releaseAll();
        }
    }
}
