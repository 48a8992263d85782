/*
 * Click handler for the terms agree button: it logs the tap, and if the welcome view has a
 * listener it stores that the terms were agreed and then calls onAgreed.
 */
package com.selverel.myshadecore.widget;

import android.content.SharedPreferences;
import android.view.View;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.AnalyticsTracker;

final class WelcomeAgreeClickListener implements View.OnClickListener {
    private final MyShadeWelcomeView welcomeView;

    WelcomeAgreeClickListener(MyShadeWelcomeView welcomeView) {
        this.welcomeView = welcomeView;
    }

    public final void onClick(View view) {
        AnalyticsTracker.trackTermsAgreed();
        // With no listener nothing is saved, so the tap is tracked but the agreement is not
        // remembered. The flag is committed before onAgreed, so whatever onAgreed starts can
        // already read true.
        if (this.welcomeView.listener != null) {
            SharedPreferences.Editor editor = this.welcomeView.getContext().getSharedPreferences(this.welcomeView.getContext().getString(R.string.shared_preference_data), 0).edit();
            editor.putBoolean("my_shade_welcome_terms_of_service_agreed", true);
            editor.commit();
            this.welcomeView.listener.onAgreed();
        }
    }
}
