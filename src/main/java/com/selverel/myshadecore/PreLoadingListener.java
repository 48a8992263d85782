/*
 * Handles the end of pre-loading. It hides the pre-loading view and shows welcome stage one,
 * passing whether the locale brand is WELLA. It then calls updateFullyResumed on the activity.
 */
package com.selverel.myshadecore;

import android.view.View;

import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.widget.MyShadePreLoadingView;
import com.selverel.myshadecore.widget.MyShadeWelcomeView;

final class PreLoadingListener implements MyShadePreLoadingView.PreLoadingListener {

    final MainActivity owner;

    PreLoadingListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onPreLoadingFinished() {
        owner.preLoadingView.setVisibility(View.GONE);
        owner.welcomeView.showStage(MyShadeWelcomeView.Stage.STAGE_ONE,
                LocaleManager.brand == LocaleManager.Brand.WELLA);
        owner.updateFullyResumed();
    }
}
