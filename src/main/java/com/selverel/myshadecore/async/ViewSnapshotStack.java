/*
 * Three static lists that stay index-aligned because every method changes all of them together.
 * push appends an entry, addFirst inserts one at the front with a null bitmap, and clear empties
 * all three.
 */
package com.selverel.myshadecore.async;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// parallel lists of views, optional bitmaps and flags
public final class ViewSnapshotStack {

    public static List<View>    views;
    public static List<Bitmap>  bitmaps;
    public static List<Boolean> flags;

    static {
        views = new ArrayList<>();
        bitmaps = new ArrayList<>();
        flags = new ArrayList<>();
    }

    public static void clear() {
        views.clear();
        bitmaps.clear();
        flags.clear();
    }

    public static void push(View v, Bitmap bmp, Boolean flag) {
        views.add(v);
        bitmaps.add(bmp);
        flags.add(flag);
    }

    public static void addFirst(View v, Boolean flag) {
        views.add(0, v);
        // A null bitmap is stored so the bitmap list keeps the same length and indices as the
        // others.
        bitmaps.add(0, null);
        flags.add(0, flag);
    }
}
