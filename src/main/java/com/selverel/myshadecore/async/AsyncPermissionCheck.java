/*
 * Runs a runtime permission request off the main thread, then reports the outcome through
 * callbacks. Each call creates its own single-thread executor and submits the requester, then a
 * task that waits on the requester's future. The one thread runs them in submission order, so the
 * waiting task starts after the request. shutdown refuses new tasks but lets both queued ones
 * finish.
 */
package com.selverel.myshadecore.async;

import com.selverel.libs.signal.LifecycleActivity;
import com.selverel.myshadecore.permissions.PermissionRequester;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class AsyncPermissionCheck
{
    public static void requestPermission(LifecycleActivity host, String permission, Runnable onGranted, Runnable onDenied)
    {
        PermissionRequester permissionRequester = new PermissionRequester(host, permission);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(permissionRequester);
        executor.submit(new PermissionCallbackRunner(future, onGranted, onDenied));
        executor.shutdown();
    }

    public static void requestPermissions(LifecycleActivity host, String[] permissions, Runnable onAllGranted, Runnable onAnyDenied)
    {
        PermissionRequester permissionRequester = new PermissionRequester(host, permissions);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(permissionRequester);
        executor.submit(new ConditionalRunnable(future, onAllGranted, onAnyDenied));
        executor.shutdown();
    }
}
