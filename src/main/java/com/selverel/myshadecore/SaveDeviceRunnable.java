/*
 * First callback of ShareAndProfileListener's storage-permission request; it asks the activity for
 * a refresh bitmap.
 */
package com.selverel.myshadecore;

final class SaveDeviceRunnable implements Runnable {

    final MainActivity owner;

    SaveDeviceRunnable(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.requestRefreshBitmap();
    }
}
