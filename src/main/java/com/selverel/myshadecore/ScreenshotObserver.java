/*
 * Watches a directory for newly created files and, when one appears while the hair-coloring
 * makeover screen is in front with no tutorial, expanded panel, activity dialog or earlier
 * screenshot dialog over it, posts a ScreenshotDialogTask to the UI thread.
 */
package com.selverel.myshadecore;

import android.os.FileObserver;
import android.view.View;

import com.selverel.libs.util.ThreadUtil;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout;

final class ScreenshotObserver extends FileObserver
{
	final MainActivity activity;
	
	
	ScreenshotObserver(MainActivity activity, String path)
	{
		// Only CREATE events are requested, so onEvent fires for new files in path and not for
		// edits or deletions.
		super(path, FileObserver.CREATE);
		
		this.activity = activity;
	}

	@Override
	public final void onEvent(int event, String path)
	{
		// Display share screenshot dialog only while hair coloring is shown and nothing covers it
		if (activity.currentScreen == ScreenType.VIRTUAL_MAKEOVER
				&& activity.virtualMakeover.getCurState() == VirtualMakeoverLayout.MakeoverState.HAIR_COLORING
				&& activity.tutorialView.getVisibility() != View.VISIBLE
				&& !activity.slidingPanelController.isPanelExpanded()
				&& (activity.dialog == null || !activity.dialog.isShowing())
				&& (activity.swatchHelper == null || !activity.swatchHelper.isShowing()))
		{
			// FileObserver delivers events on its own background thread, so building the dialog
			// has to be handed to the UI thread.
			ThreadUtil.runOnUiThread(new ScreenshotDialogTask(ScreenshotObserver.this));
		}
	}
}
