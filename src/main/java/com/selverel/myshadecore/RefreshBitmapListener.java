/*
 * Takes a finished shade render and keeps the result bitmap as the activity's share image. It then
 * resets the dialog helper before saving to the gallery, the same sequence SaveImageRunnable uses.
 */
package com.selverel.myshadecore;

import android.graphics.Bitmap;

import com.selverel.myshadecore.layout.VirtualMakeoverLayout;

final class RefreshBitmapListener implements VirtualMakeoverLayout.ShadeCallback {

    final MainActivity owner;

    RefreshBitmapListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onShadeReady(Bitmap resultBitmap, Bitmap originalBitmap, Bitmap maskBitmap) {
        final MainActivity activity = owner;

        activity.shareBitmap = resultBitmap;
        activity.dialogHelper.reset();
        activity.dialogHelper.saveToGallery();
    }
}
