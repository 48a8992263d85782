/*
 * First callback of ShareOptionListener's storage-permission request; it resets the dialog helper
 * and then saves the current image to the gallery.
 */
package com.selverel.myshadecore;

final class SaveImageRunnable implements Runnable {

    final MainActivity owner;

    SaveImageRunnable(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        final MainActivity activity = owner;
        activity.dialogHelper.reset();
        activity.dialogHelper.saveToGallery();
    }
}
