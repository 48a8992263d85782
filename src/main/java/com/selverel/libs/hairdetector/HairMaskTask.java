/*
 * Produces a hair mask bitmap for a photo on a background task. runDetection first loads detector
 * parameters through a HairParamsLoader sub-task, then finds face landmarks with a
 * MainFaceDetector sub-task; a null from either ends the run with a null result. The image is then
 * scaled so the face box is 200 pixels wide, and the face, eye and outer-lip boxes are scaled to
 * match and passed to the native detector as integer rectangles. The mask is scaled back to the
 * source size and reaches the listener from onPostExecute, or null reaches it from onCancelled.
 */
package com.selverel.libs.hairdetector;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.selverel.geometry.RectUtils;
import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.facedetector.MainFaceDetector;
import com.selverel.libs.hairdetector.nativelink.HairDetectionJNI;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.utils.ElapsedTimer;

/**
 * Runs hair detection as a task.
 */
public class HairMaskTask extends com.selverel.libs.task.BackgroundTask {
    static final String TAG = HairMaskTask.class.getSimpleName();
    /**
     * Target config for the returned mask; when it is not ARGB_8888 the mask is converted even if
     * the sizes already match.
     */
    Bitmap.Config bitmapConfig; // eg ARGB_8888

    /**
     * Landmarks from the last run, kept on the task after runDetection returns; null if face
     * detection found nothing.
     */
    FacePoints facePoints;
    Bitmap sourceBitmap;
    HairDetectionListener listener;
    boolean fastMode;

    public interface HairDetectionListener {
        public void onDetectionFinished(HairMaskTask task, Bitmap result);
    }

    @Override
    protected Object doInBackground() {
        return runDetection();
    }

    @Override
    protected void onPostExecute(Object result_bitmap) {
        final Bitmap bitmap = (Bitmap) result_bitmap;
        // A cancelled task gets no result here; onCancelled reports null to the listener instead.
        if (isCancelled() || null == listener) {
            return;
        }
        else {
            listener.onDetectionFinished(this, bitmap);
        }
    }

    /**
     * Holds the face box in scaled-image coordinates once runDetection finishes, expanded and
     * clamped before scaling; stays null if detection stopped earlier.
     */
    public RectF faceBox;

    public HairMaskTask(Bitmap bitmap, HairDetectionListener listener) {
        this.sourceBitmap = bitmap;
        this.listener = listener;
        this.fastMode = false;
        this.faceBox = null;
    }

    /**
     * Scales all four edges about the origin, mapping full-size coordinates into the resized
     * image, e.g. left 300 with s 0.5 becomes 150.
     */
    private static void scaleRect(RectF r, float s) {
        r.left *= s;
        r.top *= s;
        r.right *= s;
        r.bottom *= s;
    }

    /**
     * Width in pixels that the expanded face box is scaled to before native detection.
     */
    private static final int MAX_WIDE_HEIGHT = 200;

    private Bitmap runDetection() {
        final Bitmap bitmap = this.sourceBitmap;
        // Drops the task's reference to the source, so only this local holds it during the run.
        this.sourceBitmap = null;

        final ElapsedTimer timer = new ElapsedTimer();

        // load hair detection params (from cached file, or from asset backup)
        HairParamsLoader hairParamsLoader = new HairParamsLoader();
        hairParamsLoader.executeAsSubTask(this);
        float[] detectorParams = hairParamsLoader.getSubed();
        if (null == detectorParams) {
            timer.log("Hair detection took");
            return null;
        }

        MainFaceDetector faceDetector = new MainFaceDetector(bitmap, null, fastMode);
        faceDetector.executeAsSubTask(this);
        final FacePoints fp = faceDetector.getSubed();
        facePoints = fp;
        if (null == fp) {
            timer.log("Hair detection took");
            return null;
        }

        try {
            faceBox = new RectF(facePoints.getFaceBoxDetected());
            RectUtils.expandAndClamp(faceBox);

            RectF leftEyeBox = new RectF();
            facePoints.getEyeBox(leftEyeBox, true);
            RectF rightEyeBox = new RectF();
            facePoints.getEyeBox(rightEyeBox, false);

            RectF innerMouthBox = new RectF(); //AKA outer lip box
            facePoints.getOuterLipBox(innerMouthBox);

            // Worked example: an expanded face box 400 wide on a 1080x1920 photo gives scaleFactor
            // 0.5 and a 540x960 input; Math.max keeps each side at least 1 pixel.
            final float scaleFactor = MAX_WIDE_HEIGHT / faceBox.width();
            final int sw = bitmap.getWidth();
            final int sh = bitmap.getHeight();
            final int tw = (int) Math.max(1, sw * scaleFactor);
            final int th = (int) Math.max(1, sh * scaleFactor);
            final Bitmap fullCameraBitmap = bitmap;
            final Bitmap inputBitmap;
            inputBitmap = BitmapUtils.resize(fullCameraBitmap, tw, th, Bitmap.Config.ARGB_8888, true);

            // The boxes must use the same factor as the bitmap so they line up with inputBitmap's
            // pixels.
            scaleRect(faceBox, scaleFactor);
            scaleRect(leftEyeBox, scaleFactor);
            scaleRect(rightEyeBox, scaleFactor);
            scaleRect(innerMouthBox, scaleFactor);

            Bitmap hairBitmap = BitmapUtils.createOutputBitmap(inputBitmap);

            // convert the scaled rects to int[] for the native detector
            final int[] face = new int[] {(int) faceBox.left, (int) faceBox.top, (int) faceBox.right, (int) faceBox.bottom};
            // The (int) casts truncate toward zero, e.g. 12.7 becomes 12.
            final int[] leftEye = new int[] {
                    (int) leftEyeBox.left,
                    (int) leftEyeBox.top,
                    (int) leftEyeBox.right,
                    (int) leftEyeBox.bottom};
            final int[] rightEye = new int[] {
                    (int) rightEyeBox.left,
                    (int) rightEyeBox.top,
                    (int) rightEyeBox.right,
                    (int) rightEyeBox.bottom};
            final int[] mouth = new int[] {
                    (int) innerMouthBox.left,
                    (int) innerMouthBox.top,
                    (int) innerMouthBox.right,
                    (int) innerMouthBox.bottom};

            // Fills hairBitmap in place; detectorParams carries the 27 slots built by
            // HairParamsLoader.
            HairDetectionJNI.jniDetectHair(inputBitmap, hairBitmap, face, leftEye, rightEye, mouth, detectorParams, 1);

            Bitmap result_bitmap = hairBitmap;
            // Brings the mask back to the source width and height so it overlays the original
            // image.
            if (result_bitmap.getWidth() != sw || result_bitmap.getHeight() != sh ||
                    this.bitmapConfig != Bitmap.Config.ARGB_8888) {
                result_bitmap = BitmapUtils.resize(hairBitmap, sw, sh, this.bitmapConfig, true);
            }

            timer.log("Hair detection took");

            return result_bitmap;
        }
        catch (OutOfMemoryError e) {
            // Running out of memory while resizing or detecting yields a null result instead of
            // propagating.
            e.printStackTrace();
            timer.log("Hair detection took");
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation still reports to the listener, with a null bitmap.
        if (null != listener) {
            listener.onDetectionFinished(this, null);
        }
    }
}
