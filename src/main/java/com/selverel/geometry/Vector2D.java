/*
 * Mutable, serializable 2D float vector whose arithmetic methods change the receiver in place,
 * while copy, the copy constructor and fromArray make new instances. Equality compares both
 * components exactly with ==, and parseFromString reads two numbers out of text.
 */
package com.selverel.geometry;

import java.io.Serializable;

public final class Vector2D implements Serializable {
    public static float EPSILON = 1e-07f;
    public float x;
    public float y;

    public Vector2D() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Vector2D(final Vector2D v) {
        this.x = v.x;
        this.y = v.y;
    }

    public Vector2D(final float xx, final float yy) {
        this.x = xx;
        this.y = yy;
    }

    public Vector2D(final float[] xy) {
        this(xy[0], xy[1]);
    }

    public final boolean isEqualTo(final Vector2D v) {
        return v.x == this.x && v.y == this.y;
    }

    @Override
    public final boolean equals(final Object v) {
        // NaN components never compare equal, so a vector holding NaN is not equal to itself.
        return v instanceof Vector2D && this.isEqualTo((Vector2D)v);
    }

    @Override
    public final int hashCode() {
        // Zeros are mapped to 0.0f before the bits are taken, so 0.0 and -0.0, which equals treats
        // as equal, also hash the same.
        return 31 * Float.floatToIntBits(this.x == 0.0f ? 0.0f : this.x) + Float.floatToIntBits(this.y == 0.0f ? 0.0f : this.y);
    }

    public final void set(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public final void setFrom(final Vector2D vin) {
        this.set(vin.x, vin.y);
    }

    public final void setZero() {
        this.y = 0.0f;
        this.x = 0.0f;
    }

    /**
     * Vectors shorter than EPSILON are left as they are instead of being divided by a near-zero
     * length.
     */
    public final void normalize() {
        final float length = this.length();
        if (length >= Vector2D.EPSILON) {
            final Vector2D vector2D = this;
            vector2D.x /= length;
            final Vector2D vector2D2 = this;
            vector2D2.y /= length;
        }
    }

    public final void setToDifference(final Vector2D v1, final Vector2D v2) {
        this.x = v1.x - v2.x;
        this.y = v1.y - v2.y;
    }

    /**
     * Skips the square root, which is enough for comparing distances; from (0,0) to (3,4) it gives
     * 25.
     */
    public final float distanceSquaredTo(final Vector2D vR) {
        final float dx = vR.x - this.x;
        final float dy = vR.y - this.y;
        return dx * dx + dy * dy;
    }

    public final float length() {
        return (float)Math.sqrt(this.x * this.x + this.y * this.y);
    }

    public final void add(final float _x, final float _y) {
        final Vector2D vector2D = this;
        vector2D.x += _x;
        final Vector2D vector2D2 = this;
        vector2D2.y += _y;
    }

    public final void add(final Vector2D vIn) {
        this.set(vIn.x + this.x, vIn.y + this.y);
    }

    public final void scale(final float scale) {
        final Vector2D vector2D = this;
        vector2D.x *= scale;
        final Vector2D vector2D2 = this;
        vector2D2.y *= scale;
    }

    public final void divide(final float scale) {
        final Vector2D vector2D = this;
        vector2D.x /= scale;
        final Vector2D vector2D2 = this;
        vector2D2.y /= scale;
    }

    /**
     * Pairs consecutive values, so [1,2,3,4] gives (1,2) and (3,4). An odd length throws on the
     * last pair's missing y.
     */
    public static Vector2D[] fromArray(final float[] arr) {
        final Vector2D[] out = new Vector2D[arr.length / 2];
        for (int i = 0; i < arr.length; i += 2) {
            final Vector2D v = new Vector2D();
            v.x = arr[i];
            v.y = arr[i + 1];
            out[i / 2] = v;
        }
        return out;
    }

    @Override
    public final String toString() {
        return "Vector(" + this.x + ", " + this.y + ")";
    }

    public final Vector2D copy() {
        return new Vector2D(this);
    }

    /**
     * Each run of characters other than digits, '.' and '-' becomes one space, and exactly two
     * parts must remain. '1.5, -2' becomes '1.5 -2' and parses, while '(1,2)' leaves a leading
     * empty part, three parts in all, and throws.
     */
    public final void parseFromString(final String string) {
        final String t1 = string.replaceAll("[^0-9\\.-]+", " ");
        final String t2 = t1.replaceAll("  ", " ");
        final String[] substrings = t2.split(" ");
        if (substrings.length != 2) {
            throw new RuntimeException("Couldn't convert string to Vector2D '" + string + "'. Number of parts: " + substrings.length);
        }
        this.x = Float.parseFloat(substrings[0]);
        this.y = Float.parseFloat(substrings[1]);
    }
}
