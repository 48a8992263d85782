package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.Preconditions;
import com.selverel.utils.DeviceInfo;

import java.io.ByteArrayOutputStream;

/**
 * Utility functions for camera preview frames.
 */
public class CameraUtils {
    static final String TAG = CameraUtils.class.getSimpleName();

    /**
     * Orientation of the camera frames: rotation angle (a multiple of 90) and whether the frame is mirrored.
     *
     * @see com.selverel.libs.facedetector.CameraUtils#convertCameraPreviewToBitmap(Bitmap, byte[], int, int, com.selverel.libs.facedetector.CameraUtils.CameraOrientation, boolean)
     */
    public static enum CameraOrientation {
        /**
         * Ids run 0 to 7: id / 2 is the rotation in quarter turns and odd ids are flipped. The
         * explicit ids, not ordinal(), reach native conversion. The swap flag is true only for 90
         * and 270 degrees, which exchange width and height.
         */
        ROTATE0_NOFLIP(0, false),
        ROTATE0_FLIP(1, false),
        ROTATE90_NOFLIP(2, true),
        ROTATE90_FLIP(3, true),
        ROTATE180_NOFLIP(4, false),
        ROTATE180_FLIP(5, false),
        ROTATE270_NOFLIP(6, true),
        ROTATE270_FLIP(7, true);

        /**
         * Create a CameraOrientation enum
         *
         * @param id        Corresponding id
         * @param swapWidth Corresponding dimension swap flag
         */
        private CameraOrientation(int id, boolean swapWidth) {
            this.mId = id;
            this.mSwapSize = swapWidth;
        }

        /**
         * Returns the numeric id of this orientation
         *
         * @return id of corresponding value
         */
        public final int getId() {
            return mId;
        }

        /**
         * Returns the flag whether frame dimensions should be swapped
         *
         * @return true if frame width and height should be swapped at specific orientations
         */
        public final boolean swapSize() {
            return mSwapSize;
        }

        private final int mId;
        private final boolean mSwapSize;
    }

    /**
     * Transforms camera specific preview frames to specified bitmap. If bitmap is null -
     * a new one is created and returned.
     * Note: Resulting bitmap will have size depending on "orientation" parameter.
     * That is, if orientation is 90 or 270, the width and height will be swapped.
     *
     * @param bitmap           Bitmap to fill with preview frame. If null - new one will be created.
     * @param frameData        Frame data from onPreviewFrame callback.
     * @param previewWidth     Preview frame width.
     * @param previewHeight    Preview frame height.
     * @param cameraOrientation Orientation of the camera frames.
     * @param grayscale        Whether only one ARGB channel should be output.
     * @return Converted bitmap. If input bitmap is not null it returned instead. If it's null the new bitmap will be created.
     */
    public static Bitmap convertCameraPreviewToBitmap(Bitmap bitmap, byte[] frameData, int previewWidth, int previewHeight,
            CameraOrientation cameraOrientation, boolean grayscale) {

        // Output size follows the rotation: a 640x480 preview with ROTATE90_* or ROTATE270_* gives
        // a 480x640 bitmap.
        int width = !cameraOrientation.swapSize() ? previewWidth : previewHeight;
        int height = !cameraOrientation.swapSize() ? previewHeight : previewWidth;
        if (bitmap == null) {
            if (grayscale) {
                bitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            } else {
                bitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }
        // A caller-supplied bitmap must already have the rotated size and the config matching
        // grayscale; a newly created one always passes. Mismatches throw before native code writes
        // into the bitmap.
        if ((bitmap.getWidth() != width)
                || (bitmap.getHeight() != height)) {
            throw new RuntimeException(
                    "Bad bitmap size " + bitmap.getWidth() + " x " + bitmap.getHeight() + " shoudl be " + width + " x " + height);
        }
        if ((grayscale) && (bitmap.getConfig() != Bitmap.Config.ALPHA_8)) {
            throw new RuntimeException(
                    "Bad bitmap config. It should be ALPHA_8 for gray");
        }
        if ((!grayscale) && (bitmap.getConfig() != Bitmap.Config.ARGB_8888)) {
            throw new RuntimeException(
                    "Bad bitmap config. It should be ARGB_8888 for rgb");
        }
        if (grayscale) {
            // Native code gets the unrotated preview size and applies the rotation and flip itself
            // from the orientation id.
            JNIWrapper.jniYUV2GrayWithOpenCV(bitmap, frameData, previewWidth, previewHeight, cameraOrientation.getId());
        } else {
            JNIWrapper.jniYUV2ARGBWithOpenCV(bitmap, frameData, previewWidth, previewHeight, cameraOrientation.getId());
        }
        return bitmap;
    }

    /**
     * Draws source into bitmap, rotated and flipped per cameraOrientation about the source centre.
     * dir true uses the camera-to-display matrix, false its inverse. A new bitmap gets the swapped
     * size and the source config; a supplied bitmap is not size-checked.
     */
    public static Bitmap getRotatedBitmap(Bitmap source, Bitmap bitmap, CameraOrientation cameraOrientation, boolean dir) {

        int width = source.getWidth();
        int height = source.getHeight();

        if (cameraOrientation.swapSize()) {
            // width and height are swapped
            width = source.getHeight();
            height = source.getWidth();
        }

        if (bitmap == null) {
            bitmap = BitmapUtils.createBitmap(width, height, source.getConfig());
        }

        Matrix matrix;
        if (dir) { //same as mapPointsFromCameraToDisplay
            // The source centre is used because the matrix maps from the source frame into the
            // target frame.
            matrix = getCameraToDisplayTransformMatrix(
                    cameraOrientation,
                    source.getWidth() / 2.0f,
                    source.getHeight() / 2.0f);
        } else {
            matrix = getDisplayToCameraTransformMatrix(
                    cameraOrientation,
                    source.getWidth() / 2.0f,
                    source.getHeight() / 2.0f);
        }

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        // Clears the whole target so a reused bitmap keeps no old pixels where the transformed
        // source does not reach.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR); // transparent background

        canvas.drawBitmap(source, matrix, null);
        return bitmap;
    }

    /**
     * Converts NV21 preview frame data to a bitmap through JPEG compression.
     */
    public static Bitmap YUV2BitmapWithJpegCompression(byte[] data, int previewWidth, int previewHeight) {

        // Round trip through JPEG at quality 50, so the result is lossy. data must be an NV21
        // frame of previewWidth x previewHeight, which is width * height * 3 / 2 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        YuvImage yuv_image = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
        Rect rect = new Rect(0, 0, previewWidth, previewHeight);
        yuv_image.compressToJpeg(rect, 50, out);
        byte[] backToByteData = out.toByteArray();
        Bitmap img = BitmapFactory.decodeByteArray(backToByteData, 0, backToByteData.length);

        return img;
    }

    /**
     * @param parameters        Camera parameters
     * @param cameraOrientation Orientation of the camera frames
     * @return Supported preview size closest to the screen size and aspect ratio, with both dimensions multiples of 4
     */
    public static Camera.Size getOptimalPreviewSize(Camera.Parameters parameters, CameraOrientation cameraOrientation) {
        int targetWidth;
        int targetHeight;

        // Screen size is swapped for 90 and 270 degree orientations so the target has the same
        // width/height order as the preview frames.
        if (cameraOrientation.swapSize()) {
            //noinspection SuspiciousNameCombination
            targetWidth = DeviceInfo.getScreenHeight();
            //noinspection SuspiciousNameCombination
            targetHeight = DeviceInfo.getScreenWidth();
        } else {
            targetWidth = DeviceInfo.getScreenWidth();
            targetHeight = DeviceInfo.getScreenHeight();
        }

        // Limit preview to this size.
        final int previewWidth = Math.min(1000, targetWidth);
        //noinspection SuspiciousNameCombination
        final int previewHeight = Math.min(1000, targetHeight);

        // Both weights are 1, so aspect ratio error and size error count equally.
        final double ASPECT_FACTOR = 1.;
        final double SIZE_FACTOR = 1.;

        // Width and height are capped at 1000 separately, so the aspect ratio can change: a
        // 1920x1080 target becomes 1000x1000, aspect 1.0.
        final double screenAspectRatio = (double) previewWidth / previewHeight;

        Camera.Size bestSize = null;

        double minScore = Double.MAX_VALUE;

        // At least one listed size must have both dimensions divisible by 4; otherwise bestSize
        // stays null and reading its width below throws NullPointerException.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            final double previewAspectRatio = (double) size.width / (double) size.height;
            final double aspectRatioDifference = Math.abs(previewAspectRatio - screenAspectRatio) / screenAspectRatio;

            final double fractionWidthDifference = Math.abs((double) (size.width - previewWidth) / previewWidth);
            final double fractionHeightDifference = Math.abs((double) (size.height - previewHeight) / previewHeight);

            // Sum of relative errors; lower is better. With a 1000x1000 target, 1280x720 scores
            // 0.778 + 0.28 + 0.28 = 1.338 and 960x720 scores 0.333 + 0.04 + 0.28 = 0.653, so
            // 960x720 wins.
            final double score =
                    ASPECT_FACTOR * aspectRatioDifference
                    + SIZE_FACTOR * fractionWidthDifference
                    + SIZE_FACTOR * fractionHeightDifference;

            // Skip non aligned sizes
            if ((size.width % 4 != 0) || (size.height % 4 != 0)) {
                // A size with width or height not divisible by 4 is never chosen, even with the
                // lowest score.
                continue;
            }

            // Strict comparison keeps the earlier size on a tie.
            if (score < minScore) {
                minScore = score;
                bestSize = size;
            }
        }

        new StringBuilder().append("BEST! ").append(previewWidth).append(" ").append(previewHeight).append(" Size ").append(bestSize.width)
                .append(" ").append(bestSize.height).append(" score ").append(minScore);

        return bestSize;
    }

    /**
     * @param cameraOrientation Camera present orientation
     * @param midX              X coordinate of the rotation center
     * @param midY              Y coordinate of the rotation center
     * @return Transform matrix to map points in camera coordinates system to display (screen) coordinates system.
     */
    public static Matrix getCameraToDisplayTransformMatrix(CameraOrientation cameraOrientation, float midX, float midY) {
        /*
         * To transform bounding box we do the following:
         * 1) Translate it by (-midX, -midY)
         * 2) Rotate and/or flip
         * 3) Translate it back by (newMidX, newMidY)
         * Rotation should happen around the bounding box middle.
         */

        boolean swapDimensions = cameraOrientation.swapSize();

        // midX and midY must be the centre of the frame the input points are in; the result is
        // centred on the matching centre of the output frame.
        final Matrix transformMatrix = new Matrix();
        // 1) Translate it by (-midX, -midY)
        transformMatrix.postTranslate(-midX, -midY);
        // post* calls apply to points in call order: centre at the origin, then rotate or flip,
        // then move to the output centre.
        switch (cameraOrientation) {
            case ROTATE0_NOFLIP:
                // No rotation
                break;
            case ROTATE0_FLIP:
                // Flip horizontally
                transformMatrix.postScale(-1, 1);
                break;

            case ROTATE180_NOFLIP:
                // Rotate 180 degrees
                transformMatrix.postRotate(180);
                break;
            case ROTATE180_FLIP:
                // Rotate 180 degrees
                transformMatrix.postRotate(180);
                // Flip horizontally
                transformMatrix.postScale(-1, 1);
                break;

            // Heights and widths will be swapped below
            case ROTATE90_NOFLIP:
                // Rotate 90 degrees
                transformMatrix.postRotate(90);
                break;
            case ROTATE90_FLIP:
                // Rotate 90 degrees
                transformMatrix.postRotate(90);
                // Flip horizontally
                transformMatrix.postScale(-1, 1);
                break;
            case ROTATE270_NOFLIP:
                // Rotate -90 degrees
                transformMatrix.postRotate(-90);

                break;
            case ROTATE270_FLIP:
                // Rotate -90 degrees
                transformMatrix.postRotate(-90);
                // Flip horizontally
                transformMatrix.postScale(-1, 1);
                break;
            default:
                break;
        }

        // 3) Translate it back by (newMidX, newMidY)
        if (swapDimensions) {
            // The output frame has width and height exchanged, so its centre is (midY, midX): a
            // 640x480 frame centred at (320, 240) ends centred at (240, 320) in the 480x640
            // result.
            transformMatrix.postTranslate(midY, midX);
        } else {
            transformMatrix.postTranslate(midX, midY);
        }
        return transformMatrix;
    }


    /**
     * The same as getCameraToDisplayTransformMatrix() method, but returns inversed matrix.
     *
     * @param cameraOrientation Camera present orientation
     * @param midX              X coordinate of the rotation center
     * @param midY              Y coordinate of the rotation center
     * @return Inverse transform matrix
     */
    public static Matrix getDisplayToCameraTransformMatrix(CameraOrientation cameraOrientation, float midX, float midY) {
        /*
        * To transform bounding box we do the following:
        * 1) Translate it by (-midX, -midY)
        * 2) Flip and/or rotate
        * 3) Translate it back by (newMidX, newMidY)
        * Rotation should happen around the bounding box middle.
        */

        boolean swapDimensions = cameraOrientation.swapSize();

        // Each case undoes the matching forward case: the angle is negated and the flip comes
        // before the rotation, reversing the forward order. The flip is its own inverse. This is
        // the exact inverse only when midX, midY are the forward output centre, e.g. (240, 320)
        // for a forward call with (320, 240) and a swapping orientation.
        final Matrix transformMatrix = new Matrix();
        // 1) Translate it by (-midX, -midY)
        transformMatrix.postTranslate(-midX, -midY);
        switch (cameraOrientation) {
            case ROTATE0_NOFLIP:
                // No rotation
                break;
            case ROTATE0_FLIP:
                // Flip horizontally
                transformMatrix.postScale(-1, 1);
                break;

            case ROTATE180_NOFLIP:
                // Rotate 180 degrees
                transformMatrix.postRotate(180);
                break;
            case ROTATE180_FLIP:
                // Flip horizontally
                transformMatrix.postScale(-1, 1);
                // Rotate 180 degrees
                transformMatrix.postRotate(180);
                break;

            // Heights and widths will be swapped below
            case ROTATE90_NOFLIP:
                // Rotate -90 degrees
                transformMatrix.postRotate(-90);
                break;
            case ROTATE90_FLIP:
                // Flip horizontally
                transformMatrix.postScale(-1, 1);
                // Rotate -90 degrees
                transformMatrix.postRotate(-90);
                break;
            case ROTATE270_NOFLIP:
                // Rotate 90 degrees
                transformMatrix.postRotate(90);
                break;
            case ROTATE270_FLIP:
                // Flip horizontally
                transformMatrix.postScale(-1, 1);
                // Rotate 90 degrees
                transformMatrix.postRotate(90);
                break;
            default:
                break;
        }

        // 3) Translate it back by (newMidX, newMidY)
        if (swapDimensions) {
            transformMatrix.postTranslate(midY, midX);
        } else {
            transformMatrix.postTranslate(midX, midY);
        }
        return transformMatrix;
    }

    /**
     * Maps points in camera coordinates system to screen coordinates system.
     *
     * @param src               Array of points in camera coordinates system
     * @param dst               Destinations array of points. Should be the same length as src array
     * @param cameraOrientation Camera present orientation
     * @param midX              X coordinate of the rotation center
     * @param midY              Y coordinate of the rotation center
     */
    public static void mapPointsFromCameraToDisplay(float[] src, float[] dst, CameraOrientation cameraOrientation,
            float midX, float midY) {
        // src and dst hold x, y pairs; src.length / 2 points are mapped and dst must be at least
        // as long as src.
        final Matrix imageToImageMatrix = getCameraToDisplayTransformMatrix(cameraOrientation, midX, midY);
        imageToImageMatrix.mapPoints(dst, src);
    }

    /**
     * Maps points in display (screen) coordinates system to camera coordinates system.
     *
     * @param src               Array of points in screen coordinates system
     * @param dst               Destinations array of points. Should be the same length as src array
     * @param cameraOrientation Camera present orientation
     * @param midX              X coordinate of the rotation center
     * @param midY              Y coordinate of the rotation center
     */
    public static void mapPointsFromDisplayToCamera(float[] src, float[] dst, CameraOrientation cameraOrientation,
            float midX, float midY) {
        final Matrix imageToImageMatrix = getDisplayToCameraTransformMatrix(cameraOrientation, midX, midY);
        imageToImageMatrix.mapPoints(dst, src);
    }


    /**
     * Maps face points to screen coordinates system or backward. Mapping results are written to destination
     * array.
     *
     * @param src               Face points data, array of 40 values; the first 4 are the face rect
     *                          in form [Left, Top, Right, Bottom]
     * @param dst               Destination array
     * @param cameraOrientation Current device orientation set to camera hardware
     * @param midX              X coordinate of the rotation center
     * @param midY              Y coordinate of the rotation center
     * @param toDisplay         If true - maps points from camera to screen, otherwise vice-versa.
     */
    public static void mapFacePoints(float[] src, float[] dst, CameraOrientation cameraOrientation,
            float midX, float midY, boolean toDisplay) {
        // 40 values are 20 x, y points; the first two points are the face rect's left-top and
        // right-bottom corners, so they are mapped like any other points.
        Preconditions.checkArgument(src.length == 40 && dst.length == 40, "Face points data are assumed to be array of 40 elements.");

        if (toDisplay) {
            mapPointsFromCameraToDisplay(src, dst, cameraOrientation, midX, midY);
        } else {
            mapPointsFromDisplayToCamera(src, dst, cameraOrientation, midX, midY);
        }

        // Re-arrange rect coordinates as they may happen to flip
        rearrangeRectCoordinates(dst);
    }

    /**
     * Maps only face coordinates
     *
     * @param src               Face rect represented in form [Left, Top, Right, Bottom].
     *                          Array of 4 values
     * @param dst               Destination array
     * @param cameraOrientation Current device orientation set to camera hardware
     * @param midX              X coordinate of the rotation center
     * @param midY              Y coordinate of the rotation center
     * @param toDisplay         If true - maps points from camera to screen, otherwise vice-versa.
     */
    public static void mapFaceCoordinates(float[] src, float[] dst, CameraOrientation cameraOrientation,
            float midX, float midY, boolean toDisplay) {
        Preconditions.checkArgument(src.length == 4 && dst.length == 4, "Face coordinates are assumed to be array of 4 elements.");

        if (toDisplay) {
            mapPointsFromCameraToDisplay(src, dst, cameraOrientation, midX, midY);
        } else {
            mapPointsFromDisplayToCamera(src, dst, cameraOrientation, midX, midY);
        }

        // Re-arrange rect coordinates as they may happen to flip
        rearrangeRectCoordinates(dst);

    }

    /**
     * Arranges rect coordinates so that rect is represented properly (left is left, top is top, etc.)
     * This is required because of rotation, when after mapping points of the original rectangle,
     * rectangle coordinates may not be valid. E.g. left > right.
     *
     * @param pointsArray must contain left, top, right and bottom coordinates
     *                    Other array elements are not used.
     */
    public static void rearrangeRectCoordinates(float[] pointsArray) {
        // Rotation or flip can swap which corner holds the minimum. With ROTATE0_FLIP around (100,
        // 100), [10, 20, 50, 80] maps to [190, 20, 150, 80], and this turns it into [150, 20, 190,
        // 80]. Elements past index 3 are left unchanged.
        Preconditions.checkArgument(pointsArray.length >= 4, "Rect coordinates must contain at least 4 elements.");

        float left, right, top, bottom;
        left = Math.min(pointsArray[0], pointsArray[2]);
        top = Math.min(pointsArray[1], pointsArray[3]);
        right = Math.max(pointsArray[0], pointsArray[2]);
        bottom = Math.max(pointsArray[1], pointsArray[3]);
        pointsArray[0] = left;
        pointsArray[1] = top;
        pointsArray[2] = right;
        pointsArray[3] = bottom;
    }
}
