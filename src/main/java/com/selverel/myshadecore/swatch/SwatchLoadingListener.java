package com.selverel.myshadecore.swatch;

import android.app.Activity;

/**
 * Listener for the swatch loading of the makeover screen. The makeover layout keeps it for its
 * activity; nothing reports to it.
 */
public class SwatchLoadingListener {

    final Activity owner;

    public SwatchLoadingListener(Activity activity) {
        owner = activity;
    }
}
