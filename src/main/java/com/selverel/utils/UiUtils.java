/*
 * Small helpers for one-button alerts, toasts and error logging. The alert and toast assert they
 * run on the main thread. Toasts always use the application context from AppContext.
 */
package com.selverel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selverel.libs.util.ThreadUtil;

public final class UiUtils {

	public static AlertDialog showAlertDialog(Context context, int titleid, int messageid) {
		ThreadUtil.assertMainThread();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleid);
		builder.setMessage(messageid);
		builder.setPositiveButton("Ok", null);

		return builder.show();
	}

	public static void showToast(CharSequence text) {
        ThreadUtil.assertMainThread();

		// Text longer than 30 characters, for example 31, gets LENGTH_LONG; 30 or fewer gets
		// LENGTH_SHORT.
		int duration=(text.length()>30) ?
			Toast.LENGTH_LONG :
			Toast.LENGTH_SHORT;

        ThreadUtil.assertMainThread();

		Context context = AppContext.getContext();
		Toast.makeText(context, text, duration).show();
	}

	public static void logError(String message) {
		Log.e(UiUtils.class.getSimpleName(), message);
	}
}
