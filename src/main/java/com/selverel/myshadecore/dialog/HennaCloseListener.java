/*
 * Click handler for the close icon of HennaDialog; it only dismisses the dialog and notifies no
 * one.
 */
package com.selverel.myshadecore.dialog;

import android.view.View;

final class HennaCloseListener implements View.OnClickListener {
	final HennaDialog dialog;

	HennaCloseListener(HennaDialog _dialog) {
		dialog = _dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
