/*
 * Handles the screenshot dialog's share button. It logs an analytics event, dismisses the
 * activity's swatch helper and sets it to null, then asks the activity to share. swatchHelper must
 * be non-null when this runs.
 */
package com.selverel.myshadecore;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class ScreenshotShareClickListener implements View.OnClickListener {

    final ScreenshotDialogTask parent;

    ScreenshotShareClickListener(ScreenshotDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackTryOn("Screen Shot Share Button", "Screen Shot Share Button");
        parent.observer.activity.swatchHelper.dismiss();
        parent.observer.activity.swatchHelper = null;
        parent.observer.activity.onShareRequested();
    }
}
