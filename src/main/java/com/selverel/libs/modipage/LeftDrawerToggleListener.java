/*
 * Toggles the left drawer of a SmartDrawerLayout on each click, closing it when it is open and
 * opening it otherwise.
 */
package com.selverel.libs.modipage;

import android.view.Gravity;
import android.view.View;

final class LeftDrawerToggleListener implements View.OnClickListener {
	
	final SmartDrawerLayout layout;
	
	LeftDrawerToggleListener(SmartDrawerLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		if (layout.isDrawerOpen(Gravity.LEFT)) {
			layout.closeDrawer(Gravity.LEFT);
		} else {
			layout.openDrawer(Gravity.LEFT);
		}
	}
}
