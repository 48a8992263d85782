/*
 * Finds a face in a bitmap with Android's FaceDetector and turns it into a rectangle around that
 * face. detectFaceRect calls detectFaces, which first makes an RGB_565 copy of the image, the
 * format the detector takes, with the width trimmed to a multiple of 4. An out-of-memory error
 * during the copy triggers one retry after a garbage collection. The detector then looks for one
 * face, the copy is recycled, and the box is derived from the face's eye midpoint and eye
 * distance.
 */
package com.selverel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.selverel.geometry.BoundingBox;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.Preconditions;

public class FaceDetectionHelper {

    private static final String TAG = FaceDetectionHelper.class.getSimpleName();

    private static FaceDetector.Face[] detectFaces(Bitmap bitmap) {
        Bitmap fixed = null;
        // At most two attempts; the loop stops once a copy exists, and an OutOfMemoryError leaves
        // fixed null so the second pass retries after System.gc().
        for (int i = 0; i < 2 && fixed == null; ++i) {
            try {
                if ((bitmap.getWidth() & 0x3) != 0) { // width is not a multiple of 4
                    // Clearing the low two bits trims the width, e.g. 641 becomes 640; a bitmap
                    // narrower than 4 pixels gives 0 and is rejected by the check below.
                    int w = bitmap.getWidth() & ~3; // round down to next mult of 4

                    Preconditions.checkArgument(w % 4 == 0, "Width not multiple of 4: " + w);
                    Preconditions.checkArgument(w > 0, "Width not > 0: " + w);
                    fixed = BitmapUtils.createBitmap(w, bitmap.getHeight(),
                            Bitmap.Config.RGB_565);

                    android.graphics.Canvas cnv = new android.graphics.Canvas(fixed);
                    // Drawing at the origin onto the narrower bitmap drops only the rightmost
                    // columns, so face coordinates still match the source bitmap.
                    cnv.drawBitmap(bitmap, 0f, 0f, null);
                } else {
                    fixed = BitmapUtils.copyBitmap(bitmap,
                            Bitmap.Config.RGB_565);
                }
            } catch (OutOfMemoryError e) {
                fixed = null;
                System.gc();
            }
        }

        FaceDetector.Face[] faces = null;
        // When both copy attempts fail, the method returns null, the same result callers get when
        // no face is found.
        if (fixed == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Out of memory detected. ");
            sb.append(DeviceInfo.getMemoryClassMb());
            sb.append(" / ");
            sb.append(DeviceInfo.getMaxMemoryMb());
        } else {
            FaceDetector fd = new android.media.FaceDetector(fixed.getWidth(),
                    fixed.getHeight(), 1);
            faces = new FaceDetector.Face[1];
            int nfound = fd.findFaces(fixed, faces);
            // The copy is released right after detection, since only the Face results are used
            // afterward.
            fixed.recycle();

            // Normalizes the result: null means no face, otherwise the array length equals the
            // number of faces found.
            if (0 == nfound) {
                faces = null;
            } else if (1 == nfound) {
                // keep it without re-creating a new array
            } else {
                FaceDetector.Face[] newArray = new FaceDetector.Face[nfound];
                for (int i = 0; i < nfound; ++i) {
                    newArray[i] = faces[i];
                }
                faces = newArray;
            }
        }

        return faces;
    }

    /**
     * Returns null when no face is found or memory ran out; otherwise a box 1.6 eye-distances wide
     * centered on the eye midpoint, starting 0.7 eye-distances above it, with height 4/3 of its
     * width. For example, eyes 50 px apart with midpoint (200, 150) give left 160, top 115, width
     * 80 and height about 106.7.
     */
    public static BoundingBox detectFaceRect(Bitmap bitmap) {
        FaceDetector.Face[] faces = detectFaces(bitmap);
        BoundingBox result = null;

        FaceDetector.Face face = faces != null ? faces[0] : null;

        if (face != null) {
            result = new BoundingBox();
            PointF midPointF = new PointF();
            face.getMidPoint(midPointF);
            float eyesDist = face.eyesDistance();
            float w = 1.6f * eyesDist;
            result.left = midPointF.x - w / 2.f;
            result.top = midPointF.y - (eyesDist * 0.7f);
            result.width = w;
            result.height = result.width * 4f / 3f;
        }
        return result;
    }

}
