package com.selverel.myshadecore;

import android.content.DialogInterface;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class TermsDismissListener implements DialogInterface.OnDismissListener {

    final MainActivity owner;

    TermsDismissListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Logged on every dismissal of the dialog, however it was closed.
        AnalyticsTracker.trackProfile("Terms Close", "Button", "Terms Close");
    }
}
