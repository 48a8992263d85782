/*
 * Takes a finished shade render, stores the result bitmap as the activity's share image and clears
 * sharePending. The original and mask bitmaps are not kept.
 */
package com.selverel.myshadecore;

import android.graphics.Bitmap;

import com.selverel.myshadecore.layout.VirtualMakeoverLayout;

final class ResultBitmapListener implements VirtualMakeoverLayout.ShadeCallback {

    final MainActivity owner;

    ResultBitmapListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onShadeReady(Bitmap resultBitmap, Bitmap originalBitmap, Bitmap maskBitmap) {
        final MainActivity activity = owner;

        activity.shareBitmap = resultBitmap;
        activity.sharePending = false;
    }
}
