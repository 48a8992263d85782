/*
 * Waits for a permission request's Boolean result and posts onGranted or onDenied to the main
 * thread. The thread running it blocks in get() until the request completes. An interruption, a
 * failed request or a cancelled request is logged and treated as a denial, so onDenied is posted
 * in those cases too.
 */
package com.selverel.myshadecore.async;

import com.selverel.libs.util.ThreadUtil;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

final class PermissionCallbackRunner implements Runnable
{
    final Future future;
    final Runnable onGranted;
    final Runnable onDenied;

    PermissionCallbackRunner(Future future, Runnable onGranted, Runnable onDenied)
    {
        this.future = future;
        this.onGranted = onGranted;
        this.onDenied = onDenied;
    }

    @Override
    public final void run()
    {
        try {
            boolean result = (Boolean) future.get();
            if (result) {
                ThreadUtil.getMainHandler().post(onGranted);
            } else {
                ThreadUtil.getMainHandler().post(onDenied);
            }
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            e.printStackTrace();
            ThreadUtil.getMainHandler().post(onDenied);
        }
    }
}
