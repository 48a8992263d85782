/*
 * Shows a camera preview by drawing converted frames itself instead of showing the camera's own
 * surface. A Preview child is created and shrunk to 1x1 pixels, and this view receives each raw
 * frame from it. The raw frame goes first to an optional FrameCapture. CameraHelper's native calls
 * then write it into a reusable ARGB bitmap, rotated and mirrored for front cameras. A
 * FrameListener is notified, and onDraw paints the bitmap through an AspectRetainDrawable that is
 * rebuilt lazily whenever the bitmap is reallocated.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.facedetector.widgets.camera.strategy.HighestResStrategy;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.ThreadUtil;

import java.util.List;

public class SoftwarePreview extends FrameLayout implements FrameCapture, PreviewInterface, HasAspect{
    static private final String TAG = SoftwarePreview.class.getSimpleName();

    /**
     * Holds one output bitmap across frames so that a new allocation happens only when the frame
     * dimensions change.
     */
    public static class ReusableBitmap {
        Bitmap mBitmap;

        /**

         @return True if size did change, false otherwise
         */
        public boolean setSize(int w, int h) {
            boolean _size_changed = false;

            // The null check covers the first frame, when no bitmap exists yet.
            if ( null == mBitmap ||
                    mBitmap.getWidth() != w ||
                    mBitmap.getHeight() != h ) {
                mBitmap = BitmapUtils.createBitmap(
                        w, h, Bitmap.Config.ARGB_8888 );
                _size_changed = true;
            }

            return _size_changed;
        }

        Bitmap bitmap() {
            return mBitmap;
        }
    }

    Preview mPreview;

    FrameCapture mFrameCapture;
    FrameListener mFrameListener;

    ReusableBitmap mOutputBitmap;

    boolean mMirror = false;

    CameraPurpose mPurpose;
    AspectRetainDrawable mDrawable;

    AspectInfo mAspectInfo = new AspectInfo();

    public SoftwarePreview(Context ctx, int id, int format, int rotation) {
        super(ctx);
        start(id, format, rotation);
    }

    public void start(int id, int format, int rotation) {
        // start creates and attaches a child view, which Android allows only on the UI thread.
        ThreadUtil.assertMainThread();

        Camera.CameraInfo ci = new Camera.CameraInfo();
        Camera.getCameraInfo(id, ci);
        // Front-facing frames are flipped horizontally in onFrameCapture so the preview behaves
        // like a mirror.
        mMirror = ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        mPreview = new Preview(
                getContext(),
                id, format, rotation,
                new HighestResStrategy() );
        mPreview.setFrameCaptureCallback(this);
        addView(mPreview);


        // The real preview is kept at 1x1 pixels, so what the user sees is the bitmap this view
        // draws rather than the camera's own output.
        mPreview.getLayoutParams().width = 1;
        mPreview.getLayoutParams().height = 1;

        // This must run after mPreview is assigned, because it reads and writes that preview's
        // camera parameters.
        setFastestFrameRate();

        mOutputBitmap = new ReusableBitmap();

        // A FrameLayout skips onDraw by default, so without this no frame would ever be painted.
        setWillNotDraw(false);
    }

    /**
     * The drawable wraps the same Bitmap object that later frames overwrite, so it only has to be
     * rebuilt when the bitmap is reallocated. With no bitmap yet, mDrawable stays null and onDraw
     * paints nothing.
     */
    public void updateDrawable() {
        if (null == mOutputBitmap.bitmap()) {
            mDrawable = null;
        } else {
            mDrawable = new AspectRetainDrawable(new BitmapDrawable(getResources(), mOutputBitmap.bitmap()));
            mDrawable.fillBounds(true);
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Picks the range with the highest maximum fps and, among ties, the lowest minimum. For
     * example, from {15000,30000}, {30000,30000} and {7500,30000}, all maxima tie at 30000, so
     * {7500,30000} wins. An empty or null list leaves the parameters untouched.
     */
    void setFastestFrameRate() {
        Camera.Parameters p = mPreview.cameraParameters();
        List<int[]> ranges = p.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.size() == 0) {
            return;
        }
        int[] fastest = ranges.get(0);
        for (int[] range : ranges) {
            if (range[1] > fastest[1]) {
                fastest = range;
            } else if (range[1] == fastest[1]) {
                if (range[0] < fastest[0]) {
                    fastest = range;
                }
            }
        }

        p.setPreviewFpsRange(fastest[0], fastest[1]);
        mPreview.setCameraParameters(p);
    }

    @Override
    public Camera.Parameters cameraParameters() {
        return mPreview == null ? null : mPreview.cameraParameters();
    }

    @Override
    public void setCameraParameters(Camera.Parameters p) {
        if (mPreview != null) {
            mPreview.setCameraParameters(p);
        }
    }

    @Override
    public void setFrameCaptureCallback(FrameCapture fc) {
        mFrameCapture = fc;
    }

    @Override
    public View outputView() {
        return this;
    }

    @Override
    public void stopPreview() {
        if (mPreview != null) {
            mPreview.stopPreview();
        }
    }

    @Override
    public void startPreview() {
        if (mPreview != null) {
            mPreview.startPreview();
        }
    }

    @Override
    public Camera.Size optimalSize() {
        return mPreview == null ? null : mPreview.optimalSize();
    }

    @Override
    public void setCameraPurpose(CameraPurpose purpose) {
        mPurpose = purpose;
        if (mPreview != null) {
            mPreview.setCameraPurpose(mPurpose);
        }
    }

    @Override
    public void onFrameCapture(byte[] pixels, int w, int h) {
        // The raw bytes are forwarded before conversion, so that consumer sees the unrotated frame
        // at its original w and h.
        if (mFrameCapture != null) {
            mFrameCapture.onFrameCapture(pixels, w, h);
        }

        // At 90 or 270 degrees the bitmap is given swapped dimensions. For example, a 640x480
        // frame at 90 yields a 480x640 bitmap.
        int total_rotation = mPreview.cameraTotalRotation();

        boolean should_swap_wh = false;

        switch (total_rotation) {
            case 0:
            case 180:
                break;

            default:
                should_swap_wh = true;
        }

        if (should_swap_wh) {
            if (mOutputBitmap.setSize(h, w)) {
                // A reallocated bitmap makes the old drawable point at a stale bitmap, so it is
                // cleared and onDraw rebuilds it.
                mDrawable = null;
            }
        } else {
            if (mOutputBitmap.setSize(w, h)) {
                mDrawable = null;
            }
        }

        // Conversion uses the frame's original w and h together with the rotation; mirroring is
        // applied afterwards to the already rotated bitmap.
        CameraHelper.jniConvertToBitmap(
                mOutputBitmap.bitmap(), pixels,
                w, h, total_rotation);
        if (mMirror)
            CameraHelper.jniMirrorX(mOutputBitmap.bitmap());
        if (null != mFrameListener) {
            mFrameListener.didGetFrame(mOutputBitmap.bitmap());
        }

        // postInvalidate schedules onDraw to paint the new frame.
        postInvalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keeps the drawable filling the view after a resize; a null drawable gets its bounds when
        // updateDrawable builds it.
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, w, h);
        }

        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lazily rebuilds the drawable after the first frame or after a size change cleared it.
        if ( null == mDrawable ) updateDrawable();
            
        if (null != mDrawable) {
            mDrawable.draw(canvas);
        }
    }

    /**
     * Converts a YUV frame with interleaved chroma to opaque ARGB ints. The buffer holds
     * width*height luma bytes followed by V,U byte pairs, one pair per two pixels of a row. rgba
     * needs width*height entries.
     */
    static public void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height) {
        final int frameSize = width * height;

        for (int j = 0, yp = 0; j < height; j++) {
            // Each chroma row is shared by two luma rows, since j>>1 maps rows 0 and 1 to chroma
            // row 0. u and v are reloaded at every even column.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                if ((0x01 & i) == 0) {
                    // Within each chroma pair, V is stored before U.
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                if (y < 0)
                    y = 0;

                int y1192 = 1192 * y;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;

                // The fixed-point results are clamped to 0..262143, the 18-bit range, so the
                // shifts below never spill into a neighbouring channel.
                if (r < 0)
                    r = 0;
                else if (r > 262143)
                    r = 262143;
                if (g < 0)
                    g = 0;
                else if (g > 262143)
                    g = 262143;
                if (b < 0)
                    b = 0;
                else if (b > 262143)
                    b = 262143;

                // Each shift keeps the top 8 of the 18 bits. r<<6 moves bits 10-17 of r into bits
                // 16-23, g>>2 moves them into bits 8-15, and b>>10 into bits 0-7. Alpha is forced
                // to 0xff.
                rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    public void setFrameListener(FrameListener fl) {
        mFrameListener = fl;
    }

    @Override
    public AspectInfo aspectInfo() {
        // Returns the same shared object on every call. While there is no size, the previous
        // values stay in it, starting from the unset width of -1.
        if (optimalSize() != null) {
            mAspectInfo.width = optimalSize().width;
            mAspectInfo.height = optimalSize().height;
        }
        return mAspectInfo;
    }

    public Camera camera(){
        // Returns null when no preview exists.
        return mPreview == null ? null : mPreview.camera();
    }
}
