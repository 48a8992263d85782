package com.selverel.libs.facedetector;

import android.graphics.Rect;
import android.graphics.RectF;

import com.selverel.geometry.BoundingBox;
import com.selverel.geometry.MathUtils;
import com.selverel.geometry.Vector2D;
import com.selverel.geometry.Vector2DArrays;

import java.util.Arrays;

/**
 * The feature points of one face, in the pixels of the bitmap they were found in. Slots: 0-3 left
 * eye and 4-7 right eye (left, top, right, bottom), 8-9 left brow and 10-11 right brow, 12 left
 * iris, 13 right iris, 14-20 outer lip (left corner, three upper points, right corner, lower right,
 * lower left), 21-24 inner lip (left, top, right, bottom). Unset points are at 0,0.
 */
public class FacePoints {
    static final int LEFT_EYE = 0;
    static final int RIGHT_EYE = 4;
    static final int EYE_LENGTH = 4;
    static final int LEFT_BROW = 8;
    static final int RIGHT_BROW = 10;
    static final int LEFT_IRIS = 12;
    static final int RIGHT_IRIS = 13;
    static final int OUTER_LIP = 14;
    static final int OUTER_LIP_LENGTH = 7;
    static final int INNER_LIP = 21;

    private final Vector2D[] points = new Vector2D[25];
    private final Rect faceBoxDetected = new Rect();
    private boolean isMouthOpen;

    public FacePoints() {
        Vector2DArrays.fillWithNewVectors(points);
    }

    /** left, top, right, bottom */
    public void setDetectedFaceboxCoordinates(int[] box) {
        faceBoxDetected.set(box[0], box[1], box[2], box[3]);
    }

    public Rect getFaceBoxDetected() {
        return faceBoxDetected;
    }

    public void getFaceBox(RectF out) {
        out.set(faceBoxDetected);
    }

    /** Copies n points into the slots from start on. */
    public void setFacePoints(Vector2D[] pts, int start, int n) {
        for (int i = 0; i < n; ++i) {
            points[start + i].setFrom(pts[i]);
        }
    }

    /** A copy of the seven outer lip points. */
    public Vector2D[] getOuterLip() {
        Vector2D[] lip = new Vector2D[OUTER_LIP_LENGTH];
        for (int i = 0; i < lip.length; ++i) {
            lip[i] = points[OUTER_LIP + i].copy();
        }
        return lip;
    }

    public void setIsMouthOpen(boolean isMouthOpen) {
        this.isMouthOpen = isMouthOpen;
    }

    /*
     * The defaults follow the face box FaceDetectionHelper makes from the eye distance d: 1.6 d wide,
     * 4:3 high, the eyes d apart on the line 0.7 d below its top.
     */

    public void setDefaultEye(BoundingBox face, boolean left) {
        float cx = face.left + face.width * (left ? 0.19f : 0.81f);
        float cy = face.top + face.height * 0.33f;
        float hw = face.width * 0.14f;
        float hh = face.height * 0.035f;
        int s = left ? LEFT_EYE : RIGHT_EYE;
        points[s].set(cx - hw, cy);
        points[s + 1].set(cx, cy - hh);
        points[s + 2].set(cx + hw, cy);
        points[s + 3].set(cx, cy + hh);
    }

    /** Two points above the eye, half an eye width over it; the eye must be set. */
    public void setDefaultBrow(boolean left) {
        int e = left ? LEFT_EYE : RIGHT_EYE;
        int s = left ? LEFT_BROW : RIGHT_BROW;
        float lift = (points[e + 2].x - points[e].x) / 2f;
        points[s].set(points[e].x, points[e + 1].y - lift);
        points[s + 1].set(points[e + 2].x, points[e + 1].y - lift);
    }

    /** The centre of the eye's points; the eye must be set. */
    public void setDefaultIris(boolean left) {
        int e = left ? LEFT_EYE : RIGHT_EYE;
        Vector2D iris = points[left ? LEFT_IRIS : RIGHT_IRIS];
        iris.setZero();
        for (int i = 0; i < EYE_LENGTH; ++i) {
            iris.add(points[e + i]);
        }
        iris.divide(EYE_LENGTH);
    }

    public void setDefaultOuterLip(BoundingBox face) {
        float cx = face.left + face.width * 0.5f;
        float cy = face.top + face.height * 0.85f;
        float hw = face.width * 0.25f;
        float hh = face.height * 0.07f;
        points[OUTER_LIP].set(cx - hw, cy);
        points[OUTER_LIP + 1].set(cx - hw / 2f, cy - hh);
        points[OUTER_LIP + 2].set(cx, cy - hh);
        points[OUTER_LIP + 3].set(cx + hw / 2f, cy - hh);
        points[OUTER_LIP + 4].set(cx + hw, cy);
        points[OUTER_LIP + 5].set(cx + hw / 4f, cy + hh);
        points[OUTER_LIP + 6].set(cx - hw / 4f, cy + hh);
    }

    /** A closed mouth: the outer lip's corners, and top and bottom both midway between them. */
    public void setDefaultInnerLip() {
        Vector2D l = points[OUTER_LIP];
        Vector2D r = points[OUTER_LIP + 4];
        points[INNER_LIP].setFrom(l);
        points[INNER_LIP + 1].set((l.x + r.x) / 2f, (l.y + r.y) / 2f);
        points[INNER_LIP + 2].setFrom(r);
        points[INNER_LIP + 3].setFrom(points[INNER_LIP + 1]);
    }

    /** The vertical extent of n points from start: how far the lips they trace are apart. */
    public static float calculateSeparation(Vector2D[] pts, int start, int n) {
        float top = pts[start].y;
        float bottom = pts[start].y;
        for (int i = start; i < start + n; ++i) {
            top = Math.min(top, pts[i].y);
            bottom = Math.max(bottom, pts[i].y);
        }
        return bottom - top;
    }

    /** Moves every point inside a width x height bitmap. */
    public void clampPoints(int width, int height) {
        for (Vector2D p : points) {
            p.x = MathUtils.clamp(p.x, 0, width - 1);
            p.y = MathUtils.clamp(p.y, 0, height - 1);
        }
    }

    public void getEyeBox(RectF out, boolean left) {
        int s = left ? LEFT_EYE : RIGHT_EYE;
        new BoundingBox(Arrays.copyOfRange(points, s, s + EYE_LENGTH)).toRectF(out);
    }

    public void getOuterLipBox(RectF out) {
        new BoundingBox(Arrays.copyOfRange(points, OUTER_LIP, OUTER_LIP + OUTER_LIP_LENGTH)).toRectF(out);
    }
}
