/*
 * Adapts a Runnable to a dialog cancel callback, so cancelling the dialog runs the stored action;
 * owner is only kept.
 */
package com.selverel.utils;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	final Runnable cancelAction;

	final ImagePicker owner;

	CancelListener(ImagePicker owner, Runnable cancelAction) {
		this.owner = owner;
		this.cancelAction = cancelAction;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		cancelAction.run();
	}

}
