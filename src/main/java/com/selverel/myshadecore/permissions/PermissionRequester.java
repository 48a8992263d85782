/*
 * Checks a set of runtime permissions and, if any is missing, asks for them and waits for the
 * answer. call() returns true when all are already granted and false when the activity is gone.
 * Otherwise it requests the permissions and blocks in resultHolder. The wait ends when onSignal,
 * fed by the activity's "onRequestPermissionsResult" signal with a matching request code, stores
 * whether every result was granted. Because call() spins until then, it must not run on the thread
 * that delivers that signal. The activity is held through a weak reference.
 */
package com.selverel.myshadecore.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selverel.libs.RequestCodes;
import com.selverel.libs.signal.LifecycleActivity;
import com.selverel.libs.signal.SignalBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public final class PermissionRequester implements SignalBus.SignalListener, Callable
{
    WeakReference<Activity> activity;
    String[] permissions;
    final private int requestCode;
    /**
     * result stays null until onSignal stores a value, and volatile lets the spinning thread see
     * that store.
     */
    static final class PermissionResultHolder implements Callable
    {
        volatile Boolean result;
        @Override public final Object call() throws Exception {
            return awaitResult();
        }
        // blocks until the permission result has been delivered
        public final Boolean awaitResult() throws Exception
        {
            // Loops without pausing until result is non-null; there is no timeout.
            while(result == null) {
            }
            return result;
        }
    };
    PermissionResultHolder resultHolder = new PermissionResultHolder();


    public PermissionRequester(LifecycleActivity lifecycleActivity, String permission)
    {
        // remember context
        activity = new WeakReference<Activity>(lifecycleActivity);

        // add signal listeners
        lifecycleActivity.signals.connect("onRequestPermissionsResult", this);

        // remember details
        permissions = new String[] {permission};
        // Keeps only the low 8 bits, giving a code from 0 to 255. For example, 0x1234 becomes
        // 0x34.
        requestCode = 0xff & RequestCodes.getCode(toString() + permission);
    }

    public PermissionRequester(LifecycleActivity lifecycleActivity, String[] permissions)
    {
        // remember context
        activity = new WeakReference<Activity>(lifecycleActivity);

        // add signal listeners
        lifecycleActivity.signals.connect("onRequestPermissionsResult", this);

        // remember details
        this.permissions = permissions;
        requestCode = 0xff & RequestCodes.getCode(toString() + this.permissions);
    }

    @Override public final Object call() throws Exception
    {
        boolean isPermissionGranted = true;
        // Stops at the first permission that is not granted. The activity is read again on each
        // pass because the weak reference may clear at any time.
        for(String permission : permissions) {
            Activity currentActivity = getActivity();
            if(currentActivity == null) {
                return false;
            }
            int permissionCheck = ContextCompat.checkSelfPermission(currentActivity, permission);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = false;
                break;
            }
        }

        if(isPermissionGranted) {
            return true;
        } else {
            // Checked again before requesting, since the activity may have been collected after
            // the checks above.
            if(getActivity() == null) {
                return false;
            } else {
                ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
                return resultHolder.awaitResult();
            }
        }
    }

    @Override public final void onSignal(Object sender, Comparable<?> signal, Object[] args)
    {
        if(signal.equals("onRequestPermissionsResult"))
        {
            // args[0] is read as the request code and args[2] as the int[] grant results; args[1]
            // is never read.
            int greaterRequestCode = SignalBus.toInt(args[0]);
            int[] grantResults = (int[])args[2];

            // Results for other request codes are ignored, so several requesters can listen to the
            // same activity's signal.
            if(greaterRequestCode == requestCode) {
                // Every grant result must be granted. An empty array counts as denied.
                boolean allGranted = grantResults.length > 0;
                for(int grantResult : grantResults) {
                    if(grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                resultHolder.result = allGranted;
            }
        }
    }


    private Activity getActivity()
    {
        // Null when the reference was never set or the activity has been collected.
        return activity == null ? null : activity.get();
    }
}
