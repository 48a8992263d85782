/*
 * Shows the front camera preview through GPUImage on a GLSurfaceView and draws tracked face points
 * on an ImageView overlay above it. The custom renderer passes each preview frame to
 * onPreviewFrame, which hands it to MFLocalFaceTrack for either a one-off calibration or tracking
 * (face finding, error estimation, then optical flow). Frames can also be converted and delivered
 * to a capture listener on a worker thread. The camera is opened and closed as the view's
 * visibility changes and in response to the activity's lifecycle signals. setup must be called
 * first: until then the camera will not start and most listener setters do nothing.
 */
package com.selverel.libs.facedetector.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Face;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import com.selverel.libs.facedetector.CameraUtils;
import com.selverel.libs.facedetector.MFLocalFaceTrack;
import com.selverel.libs.facedetector.WorkerThread;
import com.selverel.libs.facedetector.drawables.PointsDrawable;
import com.selverel.libs.facedetector.gpuimage.CameraHelper;
import com.selverel.libs.facedetector.gpuimage.MFGPUImageRenderer;
import com.selverel.libs.signal.LifecycleActivity;
import com.selverel.libs.signal.SignalBus;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.utils.ElapsedTimer;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FaceTrackingView extends FrameLayout implements
    Camera.FaceDetectionListener, MFGPUImageRenderer.OnPreviewFrameListener, SignalBus.SignalListener {
    static final String TAG = FaceTrackingView.class.getSimpleName();
    
    private GPUImage mGPUImage;
    private CameraHelper mCameraHelper;
    private Camera mCamera;
    private GLSurfaceView mGLSurfaceView;
    private ImageView mPointsOverlayView;
    private PointsDrawable mPointsDrawable;
    private MFGPUImageRenderer mRenderer;
    /**
     * Created in setup; null before that, which makes startCamera, onPreviewFrame and the listener
     * setters return without doing anything.
     */
    MFLocalFaceTrack mFaceTracking;
    /**
     * Not started here; onPreviewFrame starts it on the first capture request.
     */
    WorkerThread mCaptureThread;
    
    CameraUtils.CameraOrientation mCameraOrientation; // package-private
    
    /**
     * Starts true and becomes false only when a calibration finds that no camera face callback has
     * arrived. From then on, faces are found from the frame data instead.
     */
    private boolean mCameraFaceTrackingEnabled;
    /**
     * Reset whenever camera face detection starts, and set by onFaceDetection, so calibration can
     * tell whether the camera actually delivers face callbacks.
     */
    private boolean mCameraFaceTrackingReceived;
    
    /**
     * Both flags are one-shot requests set by calibrate and capture and cleared by the next frame
     * that handles them.
     */
    private boolean mCalibrate;
    private boolean mCapture;
    
    private boolean mIsShown;
    
    public interface OnCaptureListener {
        public void onCaptured(FaceTrackingView view, Bitmap bitmap);
    }
    OnCaptureListener mCaptureListener;
    
    public FaceTrackingView(Context context) {
        super(context);
        init(context, null);
    }
    
    public FaceTrackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        mGLSurfaceView = new GLSurfaceView(context, attrs);
        addView(mGLSurfaceView);
        
        GPUImageFilter filter = new GPUImageFilter();
        mRenderer = new MFGPUImageRenderer(filter);
        mRenderer.setOnPreviewFrameListener(this);
        mGPUImage = new GPUImage(getContext());
        // GPUImage 2.1.0 makes its own renderer and takes none, so ours is put in its place.
        try {
            // If the private field is missing or cannot be set, construction fails. GPUImage would
            // otherwise keep its own renderer, and preview frames would never reach
            // onPreviewFrame.
            java.lang.reflect.Field renderer = GPUImage.class.getDeclaredField("renderer");
            renderer.setAccessible(true);
            renderer.set(mGPUImage, mRenderer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Must come after the swap, because GPUImage gives the surface view the renderer held in
        // its field.
        mGPUImage.setGLSurfaceView(mGLSurfaceView);
        
        mPointsOverlayView = new ImageView(getContext());
        mPointsOverlayView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mPointsOverlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPointsOverlayView);
        // The drawable is attached in onPreviewFrame, once the display size is known.
        mPointsDrawable = new PointsDrawable();
        
        mCameraHelper = new CameraHelper(getContext());
        // Default orientation until setCameraOrientation is called; startCamera pushes it to the
        // tracker.
        mCameraOrientation = CameraUtils.CameraOrientation.ROTATE270_FLIP;
        
        mCameraFaceTrackingEnabled = true;
        mCameraFaceTrackingReceived = false;
        
        mCalibrate = false;
        mCapture = false;
        
        mCaptureThread = new WorkerThread();
    }
    
    /** connects this view and its capture thread to the activity's signals */
    public void setup(LifecycleActivity activity) {
        // Registering this view and the worker thread lets them receive the activity's lifecycle
        // signals; onSignal here handles onResume, onPause-pre and onDestroy.
        mFaceTracking = new MFLocalFaceTrack(activity);
        activity.signals.connectAll(this);
        activity.signals.connectAll(mCaptureThread);
    }
    
    /**
     * set a calibration listener - must be called AFTER setup
     */
    public void setOnCalibrateListener(MFLocalFaceTrack.OnCalibrateListener listener) {
        if (mFaceTracking != null) {
            mFaceTracking.setOnCalibrateListener(listener);
        }
    }
    
    /** set a capture listener */
    public void setOnCaptureListener(OnCaptureListener listener) {
        mCaptureListener = listener;
    }
    
    /**
     * set a points update listener
     */
    public void setOnPointsUpdateListener(MFLocalFaceTrack.OnPointsUpdateListener listener) {
        if (mFaceTracking != null) {
            mFaceTracking.setOnPointsUpdateListener(listener);
        }
    }
    
    /**
     * set a frame reset listener
     */
    public void setOnFrameResetListener(MFLocalFaceTrack.OnFrameResetListener listener) {
        if (mFaceTracking != null) {
            mFaceTracking.setOnFrameResetListener(listener);
        }
    }
    
    /**
     * set a debugging listener
     */
    public void setDebugDelegate(MFLocalFaceTrack.DebugDelegate delegate) {
        // Needs setup first, because the call goes straight to the tracker.
        mFaceTracking.setDebugDelegate(delegate);
    }
    
    public void setCameraOrientation(CameraUtils.CameraOrientation orientation) {
        // The camera is restarted because the preview size, display size and GPUImage rotation are
        // all fixed when it starts. It is restarted only if the view is currently shown.
        stopCamera();
        mCameraOrientation = orientation;
        if (mIsShown) {
            startCamera();
        }
    }
    
    /** start acquiring from camera */
    public void startCamera() {
        // Returns early when there is no tracker yet or a camera is already open, so repeated
        // calls are harmless. If opening the camera throws, the view stays without a camera.
        ThreadUtil.assertMainThread();
        if (mFaceTracking == null || mCamera != null) {
            return;
        }
        mFaceTracking.setCameraOrientation(mCameraOrientation);
        
        try {
            mCamera = mCameraHelper.openFrontCamera();
        } catch (Exception e) {
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        
        Parameters param = mCamera.getParameters();
        Size size = CameraUtils.getOptimalPreviewSize(param, mCameraOrientation);
        
        param.setPreviewSize(size.width, size.height);
        mFaceTracking.setCameraPreviewSize(size.width, size.height);
        // For example, a 640x480 preview is reported as a 480x640 display when swapSize() is true.
        if (mCameraOrientation.swapSize()) {
            mFaceTracking.setDisplaySize(size.height, size.width);
        } else {
            mFaceTracking.setDisplaySize(size.width, size.height);
        }
        
        List<String> modes = param.getSupportedFocusModes();
        // Continuous focus is set only if it is listed as supported, because setParameters can
        // reject an unsupported mode.
        if (modes.contains("continuous-picture")) {
            param.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        
        mCamera.setParameters(param);
        
        // Maps each orientation to GPUImage's rotation in degrees and horizontal flip; vertical
        // flip is never used. Any unlisted value falls back to 0 degrees with no flip.
        switch(mCameraOrientation) {
        case ROTATE0_NOFLIP:
            mGPUImage.setUpCamera(mCamera, 0, false, false);
            break;
        case ROTATE0_FLIP:
            mGPUImage.setUpCamera(mCamera, 0, true, false);
            break;
        case ROTATE90_NOFLIP:
            mGPUImage.setUpCamera(mCamera, 90, false, false);
            break;
        case ROTATE90_FLIP:
            mGPUImage.setUpCamera(mCamera, 90, true, false);
            break;
        case ROTATE180_NOFLIP:
            mGPUImage.setUpCamera(mCamera, 180, false, false);
            break;
        case ROTATE180_FLIP:
            mGPUImage.setUpCamera(mCamera, 180, true, false);
            break;
        case ROTATE270_NOFLIP:
            mGPUImage.setUpCamera(mCamera, 270, false, false);
            break;
        case ROTATE270_FLIP:
            mGPUImage.setUpCamera(mCamera, 270, true, false);
            break;
        default:
            mGPUImage.setUpCamera(mCamera, 0, false, false);
        }
        
        startCameraFaceDetection();
    }
    
    /** stop acquiring from camera */
    public void stopCamera() {
        if (mCamera != null) {
            stopCameraFaceDetection(); // stop face detection before releasing camera
            
            // Switches to drawing on demand, so the surface stops rendering frames continuously
            // once the camera is gone.
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // release the camera on the main thread
            if (ThreadUtil.isMainThread()) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
            } else {
                // The camera is copied into a local because mCamera is cleared straight away,
                // before the posted release runs on the main thread.
                final Camera camera = mCamera;
                post(new Runnable() {
                    @Override
                    public void run() {
                        camera.stopPreview();
                        camera.setPreviewCallback(null);
                        camera.release();
                    }
                });
            }
            mCamera = null;
        }
    }
    
    private void startCameraFaceDetection() {
        if (mCamera != null) {
            Camera.Parameters param = mCamera.getParameters();
            // Camera face detection is started only if the reported maximum number of faces is
            // between 1 and 128. Otherwise the received flag is not reset, and the tracker relies
            // on its own detection after calibration.
            if (param.getMaxNumDetectedFaces() > 0 &&
                param.getMaxNumDetectedFaces() <= 128) {
                try {
                    mCamera.startFaceDetection();
                    mCamera.setFaceDetectionListener(this);
                    // Cleared after starting, so only callbacks from this session count as proof
                    // that detection works.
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
        if (mCamera != null) {
            try {
                mCamera.stopFaceDetection();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
    
    /** do calibration on next frame */
    public void calibrate() {
        mCalibrate = true;
    }
    
    /** capture the next frame and pass it to the capture listener */
    public void capture() {
        mCapture = true;
    }
    
    /** manually reset points */
    public void reset() {
        if (mFaceTracking != null) {
            mFaceTracking.forceFullReset();
            // Along with the full reset, the tracker's partialReset counter is increased by one.
            mFaceTracking.partialReset++;
        }
    }
    
    /**
     * These four getters read from the tracker, so they need setup first. The display sizes are
     * the preview sizes, swapped according to orientation in startCamera.
     */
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
    
    public int getGPUSurfaceWidth() {
        return mRenderer.getFrameWidth();
    }
    
    public int getGPUSurfaceHeight() {
        return mRenderer.getFrameHeight();
    }
    
    public GPUImage getGPUImage() {
        return mGPUImage;
    }
    
    /** runs the given runnable once the renderer has finished drawing a frame */
    public void postOnDrawEnd(Runnable r) {
        mRenderer.specialRunOnDrawEnd(r);
    }
    
    @Override
    // only start camera if actually visible
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also takes the visibility of ancestors into account. The camera is started or
        // stopped only when that state actually changes, not on every visibility event.
        if (isShown() != mIsShown) {
            mIsShown = isShown();
            if (mIsShown) {
                startCamera();
            } else {
                stopCamera();
            }
        }
    }
    
    /**
     * Called by the renderer for each preview frame with its raw bytes and size. The steps below
     * run on whichever thread the renderer uses.
     */
    @Override
    public void onPreviewFrame(MFGPUImageRenderer renderer, final byte[] data,
        final int width, final int height) {
        if (mFaceTracking == null) {
            return;
        }
        
        ElapsedTimer timer = new ElapsedTimer(); // for debug
        
        // The overlay is attached only once, and only after startCamera has set a non-zero display
        // size, so the points drawable is scaled to the preview's display size.
        if (mPointsOverlayView.getDrawable() == null && getDisplayWidth() > 0 && getDisplayHeight() > 0) {
            mPointsDrawable.setContentSize(getDisplayWidth(), getDisplayHeight());
            mPointsOverlayView.setImageDrawable(mPointsDrawable);
        }
        
        timer.log("onPreviewFrame init");timer.startTime = SystemClock.elapsedRealtime();
        
        if (mCalibrate) {
            if (mCameraFaceTrackingEnabled) {
                // If no face callback has arrived since detection started, camera detection is
                // treated as non-working. It is then turned off for good, and later frames call
                // findFace.
                if (!mCameraFaceTrackingReceived) {
                    // face detection not working
                    stopCameraFaceDetection();
                    mCameraFaceTrackingEnabled = false;
                }
            }
            mFaceTracking.calibrate(data, width, height);
            mCalibrate = false;
                
            timer.log("onPreviewFrame calibrate");timer.startTime = SystemClock.elapsedRealtime();
        } else {
            // Only when camera face detection is off; otherwise face positions come from
            // onFaceDetection.
            if (!mCameraFaceTrackingEnabled)
                mFaceTracking.findFace(data, width, height);
            timer.log("onPreviewFrame find face");timer.startTime = SystemClock.elapsedRealtime();
            
                // Error estimation and optical flow run on every frame that is not a calibration
                // frame.
                mFaceTracking.findError(data, width, height);
                timer.log("onPreviewFrame find error");timer.startTime = SystemClock.elapsedRealtime();

                mFaceTracking.findNextPointsWithOpticalFlow(data, width, height);
                timer.log("onPreviewFrame optical flow");timer.startTime = SystemClock.elapsedRealtime();
            
        }
        if (mCapture) { // capture on background thread
            // A Thread can be started only once, so start is called only while the thread is still
            // NEW.
            if (Thread.State.NEW == mCaptureThread.getState()) {
                mCaptureThread.start();
            }
            // If the handler is not ready yet, mCapture stays true and the capture is tried again
            // on the next frame.
            if (mCaptureThread.isHandlerReady()) {
                mCaptureThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCaptureListener != null) {
                            // Conversion to a Bitmap happens on the worker thread, using this
                            // frame's bytes and the current orientation, and the listener is
                            // called there.
                            Bitmap bitmap = CameraUtils.convertCameraPreviewToBitmap(null,
                                data, width, height, mCameraOrientation, false);
                            mCaptureListener.onCaptured(FaceTrackingView.this, bitmap);
                        }
                    }
                });
            
                mCapture = false;
            }
        }
    }
    
    @Override
    // receives face tracking info from the android camera
    public void onFaceDetection(Face[] faces, Camera camera) {
        if (faces != null && faces.length > 0) {
            // Only the first face is passed to the tracker.
            mFaceTracking.setCameraFaceCoordinates(faces[0]);
        }
        // Set even when the faces array is empty, because any callback shows that camera detection
        // is working.
        mCameraFaceTrackingReceived = true;
    }
    
    // onResume and onPause for the parent
    @Override
    public void onSignal(Object owner, Comparable<?> signal, Object[] args) {
        // The camera restarts on resume only if the view is shown. On pause it stops at
        // onPause-pre, and on destroy GPUImage's shared framebuffer cache is released.
        if (signal.equals("onResume")) {
            if (mCameraOrientation != null && mIsShown) {
                startCamera();
            }
        } else if (signal.equals("onPause-pre")) {
            stopCamera();
        } else if (signal.equals("onDestroy")) {
            jp.co.cyberagent.android.gpuimage.FramebufferCache.getInstance().releaseAll();
        }
    }
}
