/*
 * Runnable that creates the screenshot dialog, gives it text from string resources, attaches a
 * ScreenshotShareClickListener to its button and shows it.
 */
package com.selverel.myshadecore;

import com.selverel.myshadecore.dialog.MyShadeGenericDialog;

final class ScreenshotDialogTask implements Runnable
{
	final ScreenshotObserver observer;
	
	
	ScreenshotDialogTask(ScreenshotObserver observer)
	{
		this.observer = observer;
	}

	@Override
	public final void run()
	{
		// Storing the dialog on the activity lets ScreenshotObserver's isShowing check see it, so
		// no second dialog is queued while this one is open.
		observer.activity.swatchHelper = new MyShadeGenericDialog(observer.activity);
		observer.activity.swatchHelper.setDescriptionText(observer.activity.getString(R.string.screenshot_message));
		observer.activity.swatchHelper.setButtonText(observer.activity.getString(R.string.screenshot_button));
		observer.activity.swatchHelper.setButtonOnClickListener(new ScreenshotShareClickListener(this));
		observer.activity.swatchHelper.show();
	}
}
