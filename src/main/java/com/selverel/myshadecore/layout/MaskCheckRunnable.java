/*
 * Waits on a Future that yields a Boolean and posts the callback to the main-thread handler only
 * when the result is true. If the future is interrupted, fails or is cancelled, the exception is
 * printed and the callback is skipped. Since get() blocks until the future ends, running this on
 * the main thread would stall it.
 */
package com.selverel.myshadecore.layout;

import com.selverel.libs.util.ThreadUtil;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Waits for the future and posts the callback to the main thread if it returned true
 */
final class MaskCheckRunnable implements Runnable {
    final VirtualMakeoverLayout layout;
    final Runnable callback;
    final Future future;
    MaskCheckRunnable(VirtualMakeoverLayout aLayout, Future aFuture, Runnable task) {
        layout = aLayout;
        future = aFuture;
        callback = task;
    }

    @Override
    public final void run() {
        try {
            if ((Boolean) future.get()) {
                ThreadUtil.getMainHandler().post(callback);
            }
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            e.printStackTrace();
        }
    }
}
