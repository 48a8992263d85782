/*
 * Helpers over Vector2D arrays: one fills each slot with a new zero vector, and one tests whether
 * every element is exactly zero, which is true for an empty array.
 */
package com.selverel.geometry;

public final class Vector2DArrays {
    public static void fillWithNewVectors(final Vector2D[] veArr) {
        for (int i = 0; i < veArr.length; ++i) {
            veArr[i] = new Vector2D();
        }
    }

    public static boolean isAllZero(final Vector2D[] veArr) {
        for (final Vector2D v : veArr) {
            if (v.x != 0.0f || v.y != 0.0f) {
                return false;
            }
        }
        return true;
    }
}
