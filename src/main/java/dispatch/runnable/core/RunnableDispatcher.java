/*
 * Lazily creates one main-looper Handler under the class lock, then posts each runnable to it from
 * any thread.
 */
package dispatch.runnable.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts runnables to the main thread's queue.
 */
public final class RunnableDispatcher {
    static Handler handler;

    public static synchronized void dispatch(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }
}
