/*
 * Wraps an android.hardware.Camera so that a chosen camera is opened on a dedicated looper thread
 * and its display orientation is set. It picks a preview size through a SizeStrategy, applies
 * preview, flash and focus parameters, and hands preview frames to a FrameCapture callback through
 * a recycled callback buffer. Construction opens the camera and computes the size, startPreview
 * applies parameters and starts streaming, stopPreview releases the camera, and close also shuts
 * the looper thread. Camera parameters and total rotation are cached in a CameraParamsGetter,
 * which is dropped or invalidated whenever orientation, parameters or preview state change.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.facedetector.widgets.camera.strategy.DefaultSizeStrategy;
import com.selverel.libs.facedetector.widgets.camera.strategy.SizeStrategy;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.UiUtils;

import java.io.Closeable;
import java.util.List;
import java.util.TimerTask;

public class CameraHelper implements Camera.PreviewCallback, PreviewInterface, Closeable {

    private static final String TAG = "CameraHelper";
    private Context mContext;
    private boolean started = false;
    private Camera.Size mOptimalSize = null;
    /**
     * Set to true only when computeSize gets a non-null size; until then every openCamera call
     * runs computeSize again.
     */
    private boolean sizeComputed = false;
    private int numberOfBuffers = 1;

    /**
     * isReady always returns true, so startPreview always takes its ready branch.
     */
    class ReadyParts {
        public boolean isReady() {
            return true;
        }
    }

    private ReadyParts mReadyParts = new ReadyParts();

    /**
     * The callback retries startPreview through beginIfReady; startPreview begins this poller when
     * parts are not ready and stops it once the preview has started.
     */
    Poller mReadyPoller = new Poller(
            new Runnable() {
                public void run() {
                    beginIfReady();
                }
            });

    /**
     * Null means the cache must be rebuilt; cameraParameters creates a new one on demand.
     */
    CameraParamsGetter mCamParamsGetter;

    /**
     * Of these callbacks, computeSize calls onSizeSelected after a size has been chosen.
     */
    public interface Capture {

        public void capture();

        public void onSizeSelected();

        public void onSizeChanged();

        public void onStarted();
    }

    public FrameCapture mFrameCapture = null;
    public Capture delegate = null;

    /**
     * Forwards to capture on the delegate's own delegate, and does nothing when that is null.
     */
    public class takepickrunnable implements Runnable {
        Preview delegate;

        public void run() {
            if (delegate.delegate != null) {
                delegate.delegate.capture();
            }
        }
    }

    /**
     * Posts a takepickrunnable to the UI thread; the delegate's context must be an Activity, or
     * the cast throws ClassCastException.
     */
    public class takepicktask extends TimerTask {
        public Preview delegate;

        public void run() {
            takepickrunnable tpr = new takepickrunnable();
            tpr.delegate = delegate;
            ((Activity) (delegate.getContext())).runOnUiThread(tpr);
        }
    }

    /**
     * Bound by the static initializer at the end of the class, after the native library is loaded.
     */
    public static native void registerNatives();

    public static native void jniMirrorX(Bitmap bmp);

    public static native void jniConvertToBitmap(Bitmap bmp, byte[] nv21, int w, int h, int ofs);

    private Bitmap thepic;

    /**
     * Hands the stored bitmap out once and clears the field, so a second call returns null until a
     * new picture is stored.
     */
    public Bitmap getPic() {
        Bitmap pic = thepic;
        thepic = null;
        return pic;
    }

    /**
     * Only the JPEG callback is supplied; the shutter and raw callbacks are null.
     */
    public void capture() {
        mCamera.takePicture(null, null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        });
    }

    /**
     * A negative value lets openCamera choose the index from the number of cameras.
     */
    public int cam_to_use = -1;
    private Bitmap cameraBits;

    private LooperThread mLooperThread;
    private int mTargetWidth;
    private int mTargetHeight;
    private SizeStrategy mSizeStrategy;

    CameraHelper(Context context, int camToOpen, int targetWidth, int targetHeight) {
        this(context, camToOpen, targetWidth, targetHeight, new DefaultSizeStrategy());
    }

    /**
     * The looper thread must be running, and the target size and strategy stored, before
     * openCamera, because it opens the camera on that thread and computeSize reads these fields.
     */
    CameraHelper(Context context, int camToOpen, int targetWidth, int targetHeight, SizeStrategy strategy) {
        mContext = context;
        
        // the camera is opened on our own looper thread
        mLooperThread = new LooperThread();
        mLooperThread.start();

        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;

        cam_to_use = camToOpen;
        mSizeStrategy = strategy;
        openCamera();
    }

    /**
     * Opens the camera only if none is held, then computes the size if no size has succeeded yet.
     * It throws RuntimeException when the device reports zero cameras or the open yields null.
     * Example: cam_to_use is -1 and there are 2 cameras, so index 1 is opened.
     */
    public void openCamera() {
        if (mCamera == null) {
            int nCameras = DeviceInfo.getCameraCount();

            if (nCameras == 0) {
                throw (new RuntimeException("there are no cameras"));
            }
            if (cam_to_use < 0) {
                if (nCameras >= 2) {
                    // prefer the second camera when there are two or more
                    cam_to_use = 1;
                } else {
                    cam_to_use = 0;
                }
            }

            // The null check below relies on this runnable having finished assigning mCamera by
            // the time executeSync returns.
            mLooperThread.executeSync(new Runnable() {
                public void run() {
                    mCamera = Camera.open(cam_to_use);
                }
            });
            
            if (mCamera == null) {
                throw (new RuntimeException("could not initialize camera"));
            }
            // set the display orientation
            setupOrientation();
        }

        if (sizeComputed == false) {
            computeSize();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Converts the display rotation to degrees and combines it with the sensor orientation. Front
     * camera: orientation 270, display 90 gives (270+90)%360=0, then (360-0)%360=0. Back camera:
     * orientation 90, display 0 gives 90.
     */
    public void setupOrientation() {
        // set the orientation
        WindowManager winMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = winMgr.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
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

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cam_to_use, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // Example: a sum of 90 becomes 270, undoing the front camera's mirroring.
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);

        // The cached total rotation and parameters were derived from the old setup, so they must
        // be rebuilt.
        mCamParamsGetter = null; // invalidate
    }

    /**
     * Picks the preview size with the size strategy, falling back to the
     * default strategy when none is set.
     *
     * @param sizes     Supported camera sizes
     * @param tgtWidth  The target width
     * @param tgtHight  The target height
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int tgtWidth, int tgtHight) {

        // A null strategy is replaced once by the default, and later calls reuse it.
        if (mSizeStrategy == null) {
            mSizeStrategy = new DefaultSizeStrategy();
        }
        return mSizeStrategy.pickSize(sizes, tgtWidth, tgtHight);
    }

    public int getDeviceDefaultRotation() {
        WindowManager winMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = winMgr.getDefaultDisplay();
        return display.getRotation();
    }

    /**
     * Reports the device's natural orientation: landscape when an unrotated (0 or 180) display is
     * landscape, or when a rotated (90 or 270) display is portrait. For example, ROTATION_0 with a
     * landscape configuration gives landscape.
     */
    public int getDeviceDefaultOrientation() {

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getContext().getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Adds 360 until the angle is non-negative, then reduces it modulo 360. Examples: -90 gives
     * 270 and 450 gives 90.
     */
    public static int normalizeAngle(int angle)
    {
        while (angle < 0)
            angle += 360;
        return angle % 360;
    }

    public int cameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cam_to_use, info);
        return normalizeAngle(info.orientation);
    }

    /**
     * Works only while a camera is open, since building the cache fetches its parameters.
     */
    public int cameraTotalRotation() {
        // makes sure mCamParamsGetter exists
        cameraParameters();
        return mCamParamsGetter.cameraTotalRotation();
    }

    public boolean shouldSwapDimensions() {
        // getRotation returns 0 to 3 for the Surface constants, so times 90 gives degrees. Camera
        // 90 with ROTATION_0 gives 90, so dimensions swap; with ROTATION_90 it gives 180, so they
        // do not.
        int totalRotation = normalizeAngle(cameraRotation() + getDeviceDefaultRotation() * 90);
        return (totalRotation != 0 && totalRotation != 180);
    }

    /**
     * Mutates the size in place; callers see the swapped values in the same object.
     */
    public static void swapDimensions(Camera.Size size)
    {
        int temp = size.width;
        size.width = size.height;
        size.height = temp;
    }

    public static void swapDimensions(List<Camera.Size> sizes)
    {
        for (Camera.Size size : sizes) {
            swapDimensions(size);
        }
    }

    /**
     * Returns true and notifies the delegate only when the strategy yields a size. On failure it
     * shows a toast and leaves sizeComputed false, so openCamera tries again.
     */
    public boolean computeSize() {
        boolean gotSize = false;
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            // Sizes are swapped in place so the strategy compares them against the target in
            // display orientation; mOptimalSize therefore holds swapped dimensions.
            if (shouldSwapDimensions()) {
                    swapDimensions(sizes);
            }
            mOptimalSize = getOptimalPreviewSize(sizes, mTargetWidth, mTargetHeight);
            if (mOptimalSize == null) {
                UiUtils.showToast("Could not get optimal size for camera");
            } else {
                gotSize = true;
                sizeComputed = true;
                if (delegate != null) {
                    delegate.onSizeSelected();
                }
            }
        }
        return gotSize;
    }

    /**
     * Requires mOptimalSize to be non-null; startPreview checks this before calling.
     */
    private void setupParameters() {
        Camera.Parameters params = mCamera.getParameters();
        // Undoes the swap from computeSize. Example: optimal 480x640 in portrait is set as preview
        // size 640x480.
        if (shouldSwapDimensions()) {
            params.setPreviewSize(mOptimalSize.height, mOptimalSize.width);
        } else {
            params.setPreviewSize(mOptimalSize.width, mOptimalSize.height);
        }
        params.setJpegQuality(100);

        List<String> flashModes = params.getSupportedFlashModes();
        // The first supported mode in this order wins; if neither is supported, the flash mode is
        // left unchanged.
        String[] possibleFlashModes = new String[]{
                Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_AUTO,
        };
        if (flashModes != null) {
            for (int i = 0; i < possibleFlashModes.length; i++) {
                String fm = possibleFlashModes[i];
                if (flashModes.contains(fm)) {
                    params.setFlashMode(fm);
                    break;
                }
            }
        }

        List<String> focusModes = params.getSupportedFocusModes();
        // Prefers continuous video focus, then EDOF, then infinity; if none is supported, the
        // focus mode is left unchanged.
        String[] possibleFocusModes2 = new String[]{
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_EDOF,
                Camera.Parameters.FOCUS_MODE_INFINITY
        };
        if (focusModes != null) {
            for (int i = 0; i < possibleFocusModes2.length; i++) {
                String fm = possibleFocusModes2[i];
                if (focusModes.contains(fm)) {
                    params.setFocusMode(fm);
                    break;
                }
            }
        }

        // All changes take effect in this single call.
        mCamera.setParameters(params);
    }

    public void beginIfReady() {
        startPreview();
    }

    /**
     * Sizes the buffer as width*height*2 bytes from the current preview size, e.g. 640x480 gives
     * 614400 bytes. Returns null when no camera is open.
     */
    public byte[] newCallbackBuffer() {
        byte[] buf = null;
        if (mCamera != null) {
            Camera.Parameters params = cameraParameters();
            Camera.Size previewSz = params.getPreviewSize();
            int format = params.getPreviewFormat();
            int bits = ImageFormat.getBitsPerPixel(format);
            int bufsz = previewSz.width * previewSz.height * 2;
            buf = new byte[bufsz];
        }
        return buf;
    }

    /**
     * Does nothing if already started or if no camera is open; in the latter case started stays
     * false. Parameters are applied before the buffer is sized, so the buffer matches the new
     * preview size.
     */
    @Override
    public void startPreview() {
            if (started == false) {
                if (mReadyParts.isReady() == false) {
                    mReadyPoller.begin();
                } else {
                    if (mCamera != null) {
                        if (mOptimalSize != null) {
                            setupParameters();
                            mCamParamsGetter = null; // parameters changed, so cached ones are stale
                        }
                        if (mFrameCapture != null) {
                            // Clears any earlier registration before registering this object, and
                            // then queues one buffer for frames.
                            mCamera.setPreviewCallbackWithBuffer(null);
                            mCamera.setPreviewCallbackWithBuffer(this);
                            byte[] cbbuf = newCallbackBuffer();
                            mCamera.addCallbackBuffer(cbbuf);
                        }

                        // The poller is stopped before streaming, so it cannot trigger another
                        // start attempt.
                        mReadyPoller.stop();
                        mCamera.startPreview();
                        mCamParamsGetter = null; // preview has changed so we need to invalidate these
                        started = true;
                    }
                }
            }
    }

    /**
     * Releases the camera entirely, so a later startPreview does nothing until openCamera runs
     * again. sizeComputed stays true, so the old size is reused.
     */
    @Override
    public void stopPreview() {
            if (mCamera != null) {
                mReadyPoller.stop();
                started = false;
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
                mCamParamsGetter = null;
            }
    }

    Camera mCamera;

    @Override
    public Camera.Parameters cameraParameters() {
        if (mCamParamsGetter == null) {
            mCamParamsGetter = new CameraParamsGetter(getContext(), mCamera, cam_to_use);
        }
        return mCamParamsGetter.get();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mFrameCapture != null) {
            Camera.Parameters params = cameraParameters();
            Camera.Size previewSz = params.getPreviewSize();
            mFrameCapture.onFrameCapture(data, previewSz.width, previewSz.height);
        }
        mCamera.addCallbackBuffer(data);
    }

    public Camera camera() {
        return mCamera;
    }

    /**
     * This helper supplies no view of its own.
     */
    @Override
    public View outputView() {
        return null;
    }

    @Override
    public void setCameraPurpose(CameraPurpose cp) {
    }


    /**
     * Applies the parameters directly and invalidates the cache, so the next read fetches fresh
     * values.
     */
    @Override
    public void setCameraParameters(Camera.Parameters params) {
        mCamera.setParameters(params);
        if (mCamParamsGetter != null) {
            mCamParamsGetter.invalidate();
        }
    }

    @Override
    public void setFrameCaptureCallback(FrameCapture fc) {
        mFrameCapture = fc;
    }

    @Override
    public Camera.Size optimalSize() {
        return mOptimalSize;
    }

    /**
     * stopPreview runs first so the camera is released before the looper thread closes; a second
     * call skips the thread part because the field is nulled.
     */
    @Override
    public void close() {
        stopPreview();
        if (mLooperThread != null) {
            mLooperThread.close();
            mLooperThread = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        close();
    }

    /**
     * Caches, per camera instance, the parameters, the CameraInfo and the total rotation.
     * invalidate clears the parameters and rotation but keeps the info, which depends only on the
     * camera index.
     */
    public static class CameraParamsGetter {

        Camera.Parameters params;
        Camera.CameraInfo info;
        Context mContext;
        int mCamNum;
        Camera camera;

        /**
         * -1 marks the value as not yet computed; computed values lie in 0 to 359.
         */
        int mTotalRotation = -1;

        public CameraParamsGetter(Context context, Camera cam, int camNum) {
            camera = cam;
            mCamNum = camNum;
            mContext = context;
        }

        public Camera.Parameters get() {
            if (params == null) {
                params = camera.getParameters();
            }
            return params;
        }

        /**
         * Same formula as setupOrientation, but without mirror compensation for front cameras.
         * Front orientation 270 with display 90 gives 0; back orientation 90 with display 270
         * gives (90-270+360)%360=180.
         */
        public int cameraTotalRotation() {
            int totalRotation;
            if (mTotalRotation >= 0) {
                totalRotation = mTotalRotation;
            } else {
                WindowManager winMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                int rotation = winMgr.getDefaultDisplay().getRotation();
                int degrees = 0;
                switch (rotation) {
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

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCamNum, info);

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    totalRotation = (info.orientation + degrees) % 360;
                } else {  // back-facing
                    totalRotation = (info.orientation - degrees + 360) % 360;
                }

                mTotalRotation = totalRotation;
            }
            return totalRotation;
        }

        public Camera.CameraInfo cameraInfo() {
            if (info == null) {
                info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCamNum, info);
            }
            return info;
        }

        /**
         * True for front-facing cameras, which produce mirrored images.
         */
        public boolean shouldFlip() {
            return cameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        public void invalidate() {
            params = null;
            mTotalRotation = -1;
        }
    }

    static {
       // The library is loaded first, because registerNatives is itself a native method.
       JNIWrapper.load();
       CameraHelper.registerNatives();
    }
}
