package com.selverel.myshadecore;

import android.content.DialogInterface;

import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout;

final class TermsDismissListener implements DialogInterface.OnDismissListener {

    final MainActivity owner;

    TermsDismissListener(MainActivity activity) {
        owner = activity;
    }

    /**
     * Connects the makeover layout to the signals of the activity it was given, so that camera and
     * gallery results, back presses and resumes reach its onSignal.
     */
    static void bindLayout(VirtualMakeoverLayout layout) {
        layout.activityRef.get().signals.connectAll(layout);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Logged on every dismissal of the dialog, however it was closed.
        AnalyticsTracker.trackProfile("Terms Close", "Button", "Terms Close");
    }
}
