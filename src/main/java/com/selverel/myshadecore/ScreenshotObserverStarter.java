/*
 * Starts screenshot watching. It starts a background HandlerThread and builds a MainHandler on its
 * looper. It then watches the Pictures/Screenshots folder on external storage and marks
 * permissions as requested.
 */
package com.selverel.myshadecore;

import android.os.Environment;
import android.os.HandlerThread;

import java.io.File;

final class ScreenshotObserverStarter implements Runnable {

    final MainActivity owner;

    ScreenshotObserverStarter(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        final MainActivity activity = owner;
        final HandlerThread thread = new HandlerThread("content_observer");
        // start must come before getLooper, which returns null for a thread that has not started.
        thread.start();
        new MainHandler(activity, thread.getLooper());

        final String screenshotsPath = Environment.getExternalStorageDirectory() +
                File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots";

        activity.screenshotObserver = new ScreenshotObserver(activity, screenshotsPath);
        activity.screenshotObserver.startWatching();
        activity.permissionsRequested = true;
    }
}
