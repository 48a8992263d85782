/*
 * Cancels the given load task with interruption, then dismisses its picker's progress dialog.
 */
package com.selverel.utils;

final class CancelRunnable implements Runnable {

	final ImagePicker.LoadTask task;

	CancelRunnable(ImagePicker.LoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.cancel(true);
		task.owner.dismissDialog();
	}

}
