/*
 * Toggles the right drawer of a SmartDrawerLayout on each click, closing it when it is open and
 * opening it otherwise.
 */
package com.selverel.libs.modipage;

import android.view.Gravity;
import android.view.View;

final class RightDrawerToggleListener implements View.OnClickListener {
	
	final SmartDrawerLayout layout;
	
	RightDrawerToggleListener(SmartDrawerLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		if (layout.isDrawerOpen(Gravity.RIGHT)) {
			layout.closeDrawer(Gravity.RIGHT);
		} else {
			layout.openDrawer(Gravity.RIGHT);
		}
	}
}
