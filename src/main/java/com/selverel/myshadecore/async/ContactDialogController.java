/*
 * Wires a CallEmailDialog to a ContactActions listener: each dialog button records an analytics
 * contact event and then forwards to the matching listener method. The controller creates the
 * dialog and registers itself as its listener. The caller must assign the public listener field
 * before any button or close fires. isCallCenterOpen decides which close event is recorded.
 */
package com.selverel.myshadecore.async;

import android.content.Context;

import com.selverel.myshadecore.dialog.CallEmailDialog;
import com.selverel.myshadecore.helper.AnalyticsTracker;

import java.util.Calendar;
import java.util.TimeZone;

public final class ContactDialogController implements CallEmailDialog.CallEmailListener {

	public CallEmailDialog dialog;
	Context context;
	public ContactActions listener;

	public interface ContactActions {
		public void emailUs();

		public void callNow();

		public void close();
	}

	public ContactDialogController(Context context) {
		this.context = context;

		dialog = new CallEmailDialog(this.context);
		dialog.listener = this;
		dialog.setCanceledOnTouchOutside(true);
		// A cancel (Back or that tap) closes like the close button, so the tab before comes back.
		dialog.setOnCancelListener(cancelled -> onDismissAction());
	}

	/**
	 * Open 8:30 to 20:30 New York time Sunday through Thursday, 9:00 to 18:59 on Friday, closed
	 * Saturday; for example Friday 18:45 returns true and Monday 20:31 returns false.
	 */
	public static boolean isCallCenterOpen() {

		Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("America/New_York"));
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		switch (day) {
		case Calendar.SATURDAY: {
			return false;
		}
		case Calendar.FRIDAY: {
			if (calendar.get(Calendar.HOUR_OF_DAY) < 9
					|| calendar.get(Calendar.HOUR_OF_DAY) > 18) {
				return false;
			} else {
				return true;
			}
		}
		default: {
			if (calendar.get(Calendar.HOUR_OF_DAY) == 20) {
				if (calendar.get(Calendar.MINUTE) < 0
						|| calendar.get(Calendar.MINUTE) > 30) {
					return false;
				}
			} else if (calendar.get(Calendar.HOUR_OF_DAY) == 8) {
				if (calendar.get(Calendar.MINUTE) < 30) {
					return false;
				}
			} else if (calendar.get(Calendar.HOUR_OF_DAY) < 9
					|| calendar.get(Calendar.HOUR_OF_DAY) > 19) {
				return false;
			}
		}
		}

		return true;
	}

	@Override
	public void onPositiveAction() {
		String baseEventName = "Email Us";
		AnalyticsTracker.trackContactEvent(baseEventName + " Button",
				baseEventName);
		listener.emailUs();
	}

	@Override
	public void onSecondaryAction() {
		String baseEventName = "Call Now";
		AnalyticsTracker.trackContactEvent(baseEventName + " Button",
				baseEventName);
		listener.callNow();
	}

	@Override
	public void onDismissAction() {
		if (isCallCenterOpen()) {
			AnalyticsTracker.trackContactEvent("Call Now Close", "Call Brand Close");
		} else {
			AnalyticsTracker.trackContactEvent("Email Us Close", "Email Us Close");
		}
		listener.close();
	}
}
