/*
 * Click handler for the get-started button: after logging the tap, it reads the terms-agreed flag
 * that WelcomeAgreeClickListener writes and uses it to decide whether to skip straight to
 * agreement.
 */
package com.selverel.myshadecore.widget;

import android.content.SharedPreferences;
import android.view.View;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.AnalyticsTracker;

final class WelcomeContinueClickListener implements View.OnClickListener {
    private final MyShadeWelcomeView welcomeView;

    WelcomeContinueClickListener(MyShadeWelcomeView welcomeView) {
        this.welcomeView = welcomeView;
    }

    public final void onClick(View view) {
        AnalyticsTracker.trackWelcomeGetStarted();
        SharedPreferences preferences = this.welcomeView.getContext().getSharedPreferences(this.welcomeView.getContext().getString(R.string.shared_preference_data), 0);
        // The flag defaults to false, so on a first run, or after stored data is cleared, the view
        // moves to STAGE_TWO to show the terms; once the terms are agreed, onAgreed is called
        // directly.
        if (preferences.getBoolean("my_shade_welcome_terms_of_service_agreed", false)) {
            this.welcomeView.listener.onAgreed();
        } else {
            this.welcomeView.setStage(MyShadeWelcomeView.Stage.STAGE_TWO);
        }
    }
}
