package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.selverel.geometry.BoundingBox;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.Preconditions;
import com.selverel.utils.DeviceInfo;

/**
 * Utility functions for Android built-in face detector.
 */
public class FaceDetectorUtils {
    static final String TAG = FaceDetectorUtils.class.getSimpleName();

    /**
     * Returns an RGB_565 bitmap, the format android.media.FaceDetector reads, with width a
     * multiple of 4. Extra columns are cropped on the right, so coordinates still match the input:
     * 1023 wide becomes 1020. Bitmaps narrower than 4 pixels fail the width check.
     */
    public static Bitmap getSuitableBitmap(Bitmap bitmap) {
        // Set width to be multiple of 4
        if ((bitmap.getWidth() & 3) != 0) {
            int new_width = bitmap.getWidth() >> 2 << 2;

            Preconditions.checkArgument(new_width % 4 == 0, "Width not multiple of 4: " + new_width);
            Preconditions.checkArgument(new_width > 0, "Width not > 0: " + new_width);

            Bitmap bitmapSmall = BitmapUtils.createBitmap(new_width,
                    bitmap.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmapSmall);
            c.drawBitmap(bitmap, 0, 0, null);
            bitmap = bitmapSmall;
        } else {
            bitmap = BitmapUtils.copyBitmap(bitmap, Bitmap.Config.RGB_565);
        }
        return bitmap;
    }

    /**
     * Detects faces on bitmap.
     *
     * @param bitmap     Bitmap to detect
     * @param facesCount Maximum number of faces which could be detected
     * @return Array of Face objects in bitmap coordinates or null if no faces found
     */
    public static FaceDetector.Face[] faceDetect(Bitmap bitmap, int facesCount) {
        FaceDetector.Face[] faces = null;
        Bitmap faceDetectorBitmap = null;
        // At most two attempts: after an OutOfMemoryError the heap is collected and the conversion
        // retried once. If both fail, null is returned just as when no face is found.
        for (int i = 0; i < 2; i++) {
            if (faceDetectorBitmap != null)
                break;
            try {
                faceDetectorBitmap = getSuitableBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                faceDetectorBitmap = null;
                System.gc();
            }
        }
        if (faceDetectorBitmap == null) {
            new StringBuilder().append("Out of memory detected. ").append(DeviceInfo.getMemoryClassMb()).append(" / ").append
                    (DeviceInfo.getMaxMemoryMb());
            return null;
        }

        final FaceDetector faceDetector = new FaceDetector(faceDetectorBitmap.getWidth(), faceDetectorBitmap.getHeight(), facesCount);
        FaceDetector.Face[] tmpFaces = new FaceDetector.Face[facesCount];
        int facesCountDetected = faceDetector.findFaces(faceDetectorBitmap, tmpFaces);
        faceDetectorBitmap.recycle();
        // The result is null, never empty, when nothing is found; otherwise it is trimmed to the
        // detected count.
        if (facesCountDetected != 0) {
            if (facesCount == facesCountDetected) {
                faces = tmpFaces;
            } else {
                faces = new FaceDetector.Face[facesCountDetected];
                for (int i = 0; i < facesCountDetected; i++) {
                    faces[i] = tmpFaces[i];
                }
            }
        }
        return faces;
    }

    /**
     * Detects a face on bitmap.
     *
     * @param bitmap Bitmap to detect
     * @return First face found
     */
    public static FaceDetector.Face faceDetect(Bitmap bitmap) {
        FaceDetector.Face[] faces = faceDetect(bitmap, 1);
        if (faces != null) {
            return faces[0]; // return first face.
        }
        return null;
    }

    /**
     * Finds room for one face in an image
     *
     * @param bitmap Bitmap to find box in
     * @return Bounding Box for the face of the person
     */
    public static BoundingBox findFaceBox(Bitmap bitmap) {
        return MFRectFromFaceBox(faceDetect(bitmap));
    }

    /**
     * Finds room for the given number of faces in an image
     *
     * @param bitmap    Bitmap to find box in
     * @param num_faces Maximum number of faces to find
     * @return Bounding Boxes for the faces or null if none found
     */
    public static BoundingBox[] findFaceBoxes(Bitmap bitmap, int num_faces) {
        BoundingBox[] boxes = null;

        FaceDetector.Face[] faces = faceDetect(bitmap, num_faces);
        if (faces != null && faces.length != 0) {
            int len = faces.length;
            boxes = new BoundingBox[len];
            for (int i = 0; i < len; ++i)
                boxes[i] = MFRectFromFaceBox(faces[i]);
        }
        return boxes;
    }

    /**
     * Get all faces in photo.
     *
     * @param bitmap Bitmap to find all box in
     * @return Array of Bounding Box for faces or null if none found
     */
    public static BoundingBox[] findAllFaces(Bitmap bitmap) {
        BoundingBox[] boxes = null;

        // Detection is capped at 64 faces.
        FaceDetector.Face[] faces = faceDetect(bitmap, 64);
        if (faces != null && faces.length != 0) {
            int len = faces.length;
            boxes = new BoundingBox[len];
            for (int i = 0; i < len; ++i)
                boxes[i] = MFRectFromFaceBox(faces[i]);

        }
        return boxes;
    }

    /**
     * Converts Android built in face detector face to bounding box
     */
    public static BoundingBox MFRectFromFaceBox(FaceDetector.Face face) {
        // A null face gives a null box, so findFaceBox returns null when no face is found.
        if (face == null) {
            return null;
        } else {
            BoundingBox box = new BoundingBox();
            PointF midpoint = new PointF();
            face.getMidPoint(midpoint);
            float eyes_distance = face.eyesDistance();

            // ratio to convert eye distance to head width
            float WIDTH = 1.6f;
            // Box comes from eye distance alone. For eye distance 50 at midpoint (200, 300): width
            // 80, height 106.67, left 160, top 265, i.e. 0.7 eye distances above the eye midpoint.
            box.width = eyes_distance * WIDTH;
            box.height = box.width * 4.0f / 3.0f;
            box.left = midpoint.x - box.width / 2.0f;
            box.top = midpoint.y - eyes_distance * 0.7f;

            return box;
        }
    }

    /**
     * Draws a 2 px semi-transparent green outline into bitmap itself, so bitmap must be mutable.
     */
    public static void drawBox(Bitmap bitmap, BoundingBox toDraw) {
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2.0f);
        p.setColor(0x7700ff00);
        c.drawRect(toDraw.left, toDraw.top, toDraw.getRight(), toDraw.getBottom(), p);
    }
}
