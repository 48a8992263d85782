/*
 * Axis-aligned rectangle stored as left, top, width and height, with right and bottom derived from
 * the stored size. It can be computed from an array of Vector2D points or grown around one.
 * Conversions write into a Rect or RectF that the caller supplies, and zoomInto enlarges the box
 * in place around its old center while capping its size.
 */
package com.selverel.geometry;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

public final class BoundingBox implements Serializable {
    public float left;
    public float top;
    public float height;
    public float width;

    public BoundingBox() {
        left = 0.0f;
        top = 0.0f;
        height = 0.0f;
        width = 0.0f;
    }

    /**
     * Builds a box at the origin with the given width and a fixed height of 1.
     */
    public BoundingBox(final float width) {
        this.left = 0.0f;
        this.top = 0.0f;
        this.width = width;
        this.height = 1.0f;
    }

    public BoundingBox(final Vector2D[] points) {
        setFromPoints(points);
    }

    public final float getCenterX() {
        return this.left + this.width / 2.0f;
    }

    /**
     * Requires at least one point, because element 0 seeds both corners, so an empty array throws.
     * Example: (1,5) and (4,2) give left 1, top 2, width 3 and height 3.
     */
    public final void setFromPoints(final Vector2D[] points) {
        this.left = points[0].x;
        this.top = points[0].y;
        float maxX = points[0].x;
        float maxY = points[0].y;
        for (int i = 0; i < points.length; ++i) {
            if (points[i].x < this.left) {
                this.left = points[i].x;
            }
            if (points[i].y < this.top) {
                this.top = points[i].y;
            }
            if (points[i].x > maxX) {
                maxX = points[i].x;
            }
            if (points[i].y > maxY) {
                maxY = points[i].y;
            }
        }
        this.width = maxX - this.left;
        this.height = maxY - this.top;
    }

    /**
     * Unlike setFromPoints, this starts from the current box, so the result is the union of the
     * old box and the points, and an empty array changes nothing.
     */
    public final void expandToInclude(final Vector2D[] points) {
        float maxX = this.left + this.width;
        float maxY = this.top + this.height;
        for (int i = 0; i < points.length; ++i) {
            if (points[i].x < this.left) {
                this.left = points[i].x;
            }
            if (points[i].y < this.top) {
                this.top = points[i].y;
            }
            if (points[i].x > maxX) {
                maxX = points[i].x;
            }
            if (points[i].y > maxY) {
                maxY = points[i].y;
            }
        }
        this.width = maxX - this.left;
        this.height = maxY - this.top;
    }

    public final float getBottom() {
        return this.top + this.height;
    }

    public final float getRight() {
        return this.left + this.width;
    }

    /**
     * The int casts truncate toward zero, so a right edge of 12.7 becomes 12.
     */
    public final void toRect(final Rect r) {
        r.left = (int)this.left;
        r.top = (int)this.top;
        r.right = (int)this.getRight();
        r.bottom = (int)this.getBottom();
    }

    public final void toRectF(final RectF r) {
        r.left = this.left;
        r.top = this.top;
        r.right = this.getRight();
        r.bottom = this.getBottom();
    }

    /**
     * Each edge moves out by 0.75 of the old size while the size grows 2.5 times, which keeps the
     * center. Example: left 10, width 4 becomes left 7, width 10, with the center still at 12.
     */
    public final void zoomInto(final float maxWidth, final float maxHeight) {
        final float oldLeft = this.left;
        final float oldTop = this.top;
        final float oldRight = this.getRight();
        final float oldBottom = this.getBottom();
        this.left -= (oldRight - oldLeft) * 0.75f;
        // Clamping left or top at 0 keeps the grown size, so near the edge the box shifts instead
        // of staying centered; the later caps limit width and height only, not the right or bottom
        // edge.
        if (this.left < 0.0f) {
            this.left = 0.0f;
        }
        this.top -= (oldBottom - oldTop) * 0.75f;
        if (this.top < 0.0f) {
            this.top = 0.0f;
        }
        this.width *= 2.5f;
        if (this.width > maxWidth) {
            this.width = maxWidth;
        }
        this.height *= 2.5f;
        if (this.height > maxHeight) {
            this.height = maxHeight;
        }
    }
}
