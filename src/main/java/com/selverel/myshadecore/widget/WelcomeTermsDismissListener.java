/*
 * Dialog dismiss callback that logs a terms-closed analytics event each time the terms dialog
 * opened from the welcome text is dismissed.
 */
package com.selverel.myshadecore.widget;

import android.content.DialogInterface;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class WelcomeTermsDismissListener implements DialogInterface.OnDismissListener {
    private final WelcomeTermsSpan span;

    WelcomeTermsDismissListener(WelcomeTermsSpan span) {
        this.span = span;
    }

    public final void onDismiss(DialogInterface dialog) {
        AnalyticsTracker.trackTermsClosed();
    }
}
