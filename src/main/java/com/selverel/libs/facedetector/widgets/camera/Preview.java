/*
 * A SurfaceView that opens an Android camera, picks preview and picture sizes for a target width
 * and height, and starts the preview once its surface is both created and sized. Camera.open runs
 * on a private LooperThread so the camera's callbacks go to that thread's looper, while
 * orientation, sizing and parameter setup run on the calling thread. ReadyParts watches the two
 * surface flags in the background and notifies this view through a handler, which leads to
 * startPreview. Frames either go to a GPU callback or flow through a reused callback buffer to
 * FrameCapture, and mFrameLock orders frame handling against camera release.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.facedetector.widgets.camera.strategy.DefaultSizeStrategy;
import com.selverel.libs.facedetector.widgets.camera.strategy.SizeStrategy;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.UiUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;


class Preview extends SurfaceView implements Camera.PreviewCallback,
        SurfaceHolder.Callback, PreviewInterface, HasAspect, Observer {

    private static final String TAG = "CameraPreview";

    /**
     * When set, startPreview hands the opened camera to this callback instead of starting the
     * preview itself.
     */
    public GPUCameraCallback mGPUCallback;
    /**
     * Lazily built by cameraParameters and reset to null whenever the camera or its parameters
     * change, so the next access rebuilds it.
     */
    CameraHelper.CameraParamsGetter mCamParamsGetter;
    Camera mCamera;


    public interface Capture {
        public void onStarted();

        public void capture();

        public void onSizeChanged();

        public void onSizeSelected();
    }

    public interface GPUCameraCallback {
        public void onCameraReady(Camera camera, CameraHelper.CameraParamsGetter cameraParamsGetter);
    }

    /**
     * Forwards to takepickrunnable via runOnUiThread; delegate must be set and its context must be
     * an Activity or the cast throws.
     */
    public class takepicktask extends TimerTask {
        public Preview delegate = null;

        @Override
        public void run() {
            takepickrunnable runnable = new takepickrunnable();
            runnable.delegate = this.delegate;
            ((Activity) this.delegate.getContext()).runOnUiThread(runnable);
        }
    }

    public class takepickrunnable implements Runnable {

        Preview delegate;

        @Override
        public void run() {
            if (this.delegate.delegate != null) {
                this.delegate.delegate.capture();
            }
        }
    }

    /**
     * Makes startPreview apply parameters and start only once; stopPreview clears it.
     */
    private boolean started = false;

    /**
     * Tracks the two surface callbacks the preview depends on; the flags are volatile because the
     * surface callbacks write them while the background checking loop reads them.
     */
    class ReadyParts extends Observable {
        public volatile boolean surfaceReady = false;
        public volatile boolean surfaceCreated = false;


        Runnable mReadyCheckingRunnable = new Runnable() {
            @Override
            public void run() {
                // busy-wait until the surface is both created and sized
                while (true) {
                    if (isReady()) {
                        break;
                    }
                }

                // setChanged is required before notifyObservers calls anyone. Deleting observers
                // right after notifying makes each registration fire only once.
                setChanged();
                ThreadUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyObservers();
                        deleteObservers();

                    }
                });

            }
        };

        public boolean isReady() {
            return surfaceReady && surfaceCreated;
        }

        /**
         * Each registration starts another background run of the checking loop, so every
         * addObserver call adds one waiting check until the surface is ready.
         */
        @Override
        public void addObserver(Observer observer) {
            super.addObserver(observer);
            startChecking();
        }

        private void startChecking() {
            ThreadUtil.runInBackground(mReadyCheckingRunnable);
        }
    }

    private Camera.Size mOptimalSize = null;

    public Camera.Size optimalSize() {
        return mOptimalSize;
    }

    public Camera camera() {
        return (mCamera);
    }

    private Camera.Size mImageOptimalSize = null;
    private boolean sizeComputed = false;

    private AspectInfo mAspectInfo;
    private Bitmap thepic;

    /**
     * Hands out the stored bitmap once and clears it, so a second call returns null until another
     * is stored.
     */
    public Bitmap getPic() {
        Bitmap r = thepic;
        thepic = null;
        return (r);
    }

    public void capture() {
        mCamera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        });
    }

    private int numberOfBuffers = 1;
    private SurfaceHolder mHolder;

    private int mTargetWidth;
    private int mTargetHeight;

    private SizeStrategy mSizeStrategy;

    private ReadyParts mReadyParts = new ReadyParts();

    public FrameCapture mFrameCapture = null;

    private CameraPurpose mPurpose;

    public Capture delegate = null;

    /**
     * Camera id for Camera.open. A negative value makes openCamera assign CAMERA_FACING_FRONT when
     * there are two or more cameras and CAMERA_FACING_BACK otherwise.
     */
    public int cam_to_use = -1;

    private LooperThread mLooperThread = new LooperThread();

    /**
     * Held while a frame is handled and while the camera is released, so onPreviewFrame never
     * touches a released camera.
     */
    private final Object mFrameLock = new Object();

    Preview(Context context, int our_cam, int targetWidth, int targetHeight) {
        this(context, our_cam, targetWidth, targetHeight, new DefaultSizeStrategy());
    }

    Preview(Context context, int our_cam, int targetWidth, int targetHeight, SizeStrategy sizeStrategy) {
        super(context);
        // Must start before openCamera below, because executeSync posts to this thread's handler.
        mLooperThread.start();
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
        cam_to_use = our_cam;

        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mSizeStrategy = sizeStrategy;

        // Registering starts the readiness check at once; update then calls beginIfReady when the
        // surface is created and sized.
        mReadyParts.addObserver(this);



        openCamera();

    }

    /**
     * Opens a camera only when none is held, so the call from surfaceCreated reuses the one opened
     * by the constructor; sizes are computed on the first call that has a camera.
     */
    public synchronized void openCamera() {
        if (mCamera == null) {
            int numCameras = DeviceInfo.getCameraCount();

            if (numCameras == 0) {
                throw new RuntimeException("there are no cameras");
            }

            if (cam_to_use < 0) {
                if (numCameras >= 2) {
                    cam_to_use = Camera.CameraInfo.CAMERA_FACING_FRONT;
                } else {
                    cam_to_use = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
            }

            // Opened on the looper thread so the camera's callbacks are posted to that thread's
            // looper rather than the caller's.
            mLooperThread.executeSync(new Runnable() {
                @Override
                public void run() {



                    mCamera = Camera.open(cam_to_use);

                }
            });

            if (mCamera == null) {
                throw new RuntimeException("could not initialize camera");
            }

            setupOrientation();
        }


        if (!sizeComputed) {
            computeSize();
        }
    }

    public void setupOrientation() {
        WindowManager windowManager =
                (WindowManager) getContext().
                        getSystemService(Context.WINDOW_SERVICE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cam_to_use, info);

        // Front camera images are mirrored, so the view is flipped horizontally.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setScaleX(-1);
        }


        int degrees = 0;

        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = 0;
        // Example: a front camera with orientation 270 on a display rotated 90 gives (270+90)%360
        // = 0, then (360-0)%360 = 0. A back camera with orientation 90 at rotation 90 gives
        // (90-90+360)%360 = 0. The front branch subtracts from 360 because its preview is
        // mirrored.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);

        // Drops cached parameters so they are read again from the newly opened camera.
        mCamParamsGetter = null;
    }

    public void surfaceCreated(SurfaceHolder holder) {

        try {
            openCamera();

            mCamera.setPreviewDisplay(holder);
            // One half of the readiness condition; surfaceChanged sets the other.
            mReadyParts.surfaceCreated = true;

            mCamParamsGetter = null;

        } catch (Exception e) {
            // On any failure the camera is released and cleared so a later openCamera starts from
            // scratch.
            Log.e(TAG, "could not start camera preview", e);

            if (mCamera != null) {
                mCamera.release();
            }

            mCamera = null;
            UiUtils.showToast("???");
        }
    }

    public void cameraEnd() {
        stopPreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraEnd();
    }

    /**
     * Falls back to DefaultSizeStrategy when a null strategy was supplied.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (mSizeStrategy == null) {
            mSizeStrategy = new DefaultSizeStrategy();
        }

        return mSizeStrategy.pickSize(sizes, w, h);
    }

    private Camera.Size getOptimalImageSize(List<Camera.Size> sizes, int w, int h) {
        SizeStrategy imageSizeStrategy = new DefaultSizeStrategy();

        return imageSizeStrategy.pickSize(sizes, w, h);
    }

    public int getDeviceDefaultRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getRotation();
    }

    public int getDeviceDefaultOrientation() {

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // A landscape configuration at rotation 0 or 180, or a portrait one at 90 or 270, means
        // the device's natural orientation is landscape.
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE
                || (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Configuration.ORIENTATION_LANDSCAPE;

        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Maps any angle into 0 to 359, e.g. -90 becomes 270 and 450 becomes 90.
     */
    public static int normalizeAngle(int angle) {
        while (angle < 0) {
            angle += 360;
        }
        angle = angle % 360;
        return angle;
    }

    public int cameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cam_to_use, info);

        int camera_rotation = info.orientation;
        camera_rotation = normalizeAngle(camera_rotation);

        return camera_rotation;
    }

    public int cameraTotalRotation() {
        cameraParameters();

        return mCamParamsGetter.cameraTotalRotation();
    }

    public boolean shouldSwapDimensions() {
        int rotation = this.getDeviceDefaultRotation();
        // getRotation returns the Surface.ROTATION_* index 0 to 3, hence the times 90. Camera
        // orientation 90 at index 0 gives 90, so dimensions swap; at index 1 it gives 180, so they
        // do not.
        rotation = this.cameraRotation() + rotation * 90;
        rotation = normalizeAngle(rotation);

        return rotation == 0 || rotation == 180 ? false : true;
    }

    /**
     * Swaps the fields in place, so every holder of the same Size object sees the change.
     */
    public static void swapDimensions(Camera.Size size) {
        int holder = size.width;
        size.width = size.height;
        size.height = holder;
    }

    public static void swapDimensions(List<Camera.Size> sizes) {
        for (Camera.Size size : sizes) {
            swapDimensions(size);
        }
    }

    /**
     * Picks preview and picture sizes in display orientation, swapping each candidate first when
     * camera and display differ by a quarter turn. It returns false without a camera or when no
     * preview size is picked, and only a successful pick sets sizeComputed and notifies the
     * delegate.
     */
    public boolean computeSize() {
        if (mCamera == null) {
            return false;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        if (shouldSwapDimensions()) {
            swapDimensions(sizes);
        }
        mOptimalSize = getOptimalPreviewSize(sizes, mTargetWidth, mTargetHeight);

        List<Camera.Size> imageSizes = parameters.getSupportedPictureSizes();

        if (shouldSwapDimensions()) {
            swapDimensions(imageSizes);
        }

        mImageOptimalSize = getOptimalImageSize(imageSizes, mTargetWidth, mTargetHeight);

        if (mOptimalSize == null) {
            UiUtils.showToast("Could not get optimal size for camera");

            return false;
        } else {
            new StringBuilder("optimal image size: ").append(mImageOptimalSize.width).append(", ").append(mImageOptimalSize.height);


            sizeComputed = true;

            if (delegate != null) {
                delegate.onSizeSelected();
            }

            return true;
        }
    }

    private void setupParameters() {
        Camera.Parameters parameters = mCamera.getParameters();

        // The chosen sizes were picked in swapped form, so they are swapped back to the camera's
        // own orientation before being applied.
        if (shouldSwapDimensions()) {
            parameters.setPreviewSize(mOptimalSize.height, mOptimalSize.width);

            parameters.setPictureSize(mImageOptimalSize.height, mImageOptimalSize.width);
        } else {
            parameters.setPreviewSize(mOptimalSize.width, mOptimalSize.height);

            parameters.setPictureSize(mImageOptimalSize.width, mImageOptimalSize.height);
        }

        parameters.setJpegQuality(100);

        // Focus modes in order of preference; the first one the camera supports is used, and if
        // none is supported the focus mode is left as it was.
        String[] focusPreference = new String[]{
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_EDOF,
                Camera.Parameters.FOCUS_MODE_INFINITY};

        if (mPurpose == CameraPurpose.PHOTO) {
            focusPreference = new String[]{
                    Camera.Parameters.FOCUS_MODE_AUTO
            };
        }

        List<String> supportedFocus = parameters.getSupportedFocusModes();

        if (supportedFocus != null && !supportedFocus.isEmpty()) {
            for (String focus : focusPreference) {
                if (supportedFocus.contains(focus)) {
                    parameters.setFocusMode(focus);

                    break;
                }
            }
        }

        if (mPurpose == CameraPurpose.VIDEO) {
            parameters.setRecordingHint(true);
        }

        mCamera.setParameters(parameters);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Marks the surface as sized. If sizes are known or can be computed now, the preview is
        // started right away rather than waiting for the background check.
        mReadyParts.surfaceReady = true;


        if (mCamera != null) {
            if (sizeComputed || computeSize()) {
                beginIfReady();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ReadyParts) {
            beginIfReady();
        }
    }

    public synchronized void beginIfReady() {
        startPreview();
    }

    public byte[] newCallbackBuffer() {
        if (mCamera == null) {
            return null;
        }

        int bits = -1;
        int bufferSize = -1;

        int format = -1;
        Camera.Parameters parameters = cameraParameters();

        Camera.Size s = parameters.getPreviewSize();
        format = parameters.getPreviewFormat();
        bits = ImageFormat.getBitsPerPixel(format);
        // Allocates two bytes per preview pixel, e.g. 640x480 gives 614,400 bytes.
        bufferSize = s.width * s.height * 2;

        return new byte[bufferSize];


    }

    public synchronized void startPreview() {
        if (started) {
            return;
        }

        // While the surface is not ready, registering again restarts the background check, which
        // later calls update and comes back here.
        if (!mReadyParts.isReady()) {
            mReadyParts.addObserver(this);

            return;
        }

        if (mCamera != null) {
            setupParameters();
            mCamParamsGetter = null;

            started = true;

            if (mGPUCallback != null) {
                // In this branch the camera's own startPreview is not called here; the callback
                // receives the camera and a fresh parameters getter.
                mGPUCallback.onCameraReady(mCamera, new CameraHelper.CameraParamsGetter(getContext(), mCamera, cam_to_use));
            } else {
                if (mFrameCapture != null) {
                    // Clears any old callback, then installs this view with a single buffer.
                    // Frames arrive only while a buffer is queued, and onPreviewFrame returns it
                    // after each frame.
                    mCamera.setPreviewCallbackWithBuffer(null);
                    mCamera.setPreviewCallbackWithBuffer(this);
                    mCamera.addCallbackBuffer(newCallbackBuffer());
                }

                mCamera.startPreview();
            }


        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            // Removing observers keeps a pending readiness check from starting the preview on a
            // camera that is about to be released.
            mReadyParts.deleteObservers();
            started = false;

            // Waits for any frame in progress to finish before the camera is stopped, released and
            // nulled.
            synchronized (mFrameLock) {
                mCamera.setPreviewCallbackWithBuffer(null);

                mCamera.stopPreview();

                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
                mCamParamsGetter = null;
            }




        }
    }

    /**
     * Builds the getter on first use after each reset, then returns its parameters.
     */
    public Camera.Parameters cameraParameters() {
        if (mCamParamsGetter == null) {
            mCamParamsGetter = new CameraHelper.CameraParamsGetter(getContext(), mCamera, cam_to_use);
        }
        return mCamParamsGetter.get();
    }

    public void onPreviewFrame(byte[] imgData, Camera camera) {
        synchronized (mFrameLock) {
            if (mCamera == null) {
                return;
            }

            if (mFrameCapture != null) {
                // Dimensions come from the cached parameters, matching the preview size that
                // setupParameters applied.
                Camera.Size previewSize = cameraParameters().getPreviewSize();
                mFrameCapture.onFrameCapture(imgData, previewSize.width, previewSize.height);
            }

            // Returns the buffer to the camera for reuse; only one buffer is queued, so without
            // this no further frames would arrive.
            mCamera.addCallbackBuffer(imgData);
        }




    }

    public void setCameraPurpose(CameraPurpose cameraPurpose) {
        mPurpose = cameraPurpose;
    }

    /**
     * Needs an open camera; invalidating the cached getter makes later cameraParameters calls
     * reflect the new values.
     */
    public void setCameraParameters(Camera.Parameters parameters) {
        mCamera.setParameters(parameters);

        if (mCamParamsGetter != null) {
            mCamParamsGetter.invalidate();
        }
    }

    public void setFrameCaptureCallback(FrameCapture frameCapture) {
        mFrameCapture = frameCapture;
    }



    @Override
    public View outputView() {
        return (this);
    }


    @Override
    public AspectInfo aspectInfo() {
        // The same AspectInfo instance is reused and updated on each call, and it is unset while
        // no preview size has been chosen.
        if (mAspectInfo == null) {
            mAspectInfo = new AspectInfo();
        }

        if (optimalSize() == null) {
            mAspectInfo.unset();
        } else {
            mAspectInfo.width = optimalSize().width;
            mAspectInfo.height = optimalSize().height;
        }

        return mAspectInfo;
    }
}
