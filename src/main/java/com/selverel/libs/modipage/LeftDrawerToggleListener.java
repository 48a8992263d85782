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
		// Each click calls c when d(Gravity.LEFT) is true, and b otherwise.
		if (layout.d(Gravity.LEFT)) {
			layout.c(Gravity.LEFT);
		} else {
			layout.b(Gravity.LEFT);
		}
	}
}
