package com.selverel.libs.drawable;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Implements drawable callback by invalidating the view on drawable change.
 * Attach this DrawableCallback to a drawable to make it update the view
 * upon change.
 * */
public final class DrawableCallback implements Drawable.Callback {
	/**
	 * Bound to the main looper, so scheduled frames run on the UI thread whatever thread schedules
	 * them.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	Drawable drawable;
	View view;

	public DrawableCallback(Drawable d) {
		drawable = d;
	}
	@Override
	public final void unscheduleDrawable (Drawable who, Runnable what) {
		// who is the token, so only callbacks posted for that drawable are removed.
		handler.removeCallbacks(what, who);
	}
	@Override
	public final void scheduleDrawable(Drawable who, Runnable what, long when) {
		handler.postAtTime(what, who, when);
	}
	@Override
	public final void invalidateDrawable(Drawable who) {
		// Redraws the view and the wrapped drawable, each only when set.
		if (view != null) {
			view.invalidate();
		}
		if (drawable != null) {
			drawable.invalidateSelf();
		}
	}
}
