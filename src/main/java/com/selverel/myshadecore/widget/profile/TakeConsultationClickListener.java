/*
 * Reports the take-consultation button to analytics, then asks the profile listener for the
 * add-look flow through onAddLookRequested. No ProfileView state is changed here.
 */
package com.selverel.myshadecore.widget.profile;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

/**
 * Take consultation listener to handle the button's click event.
 *
 */
public final class TakeConsultationClickListener implements View.OnClickListener
{
    private final ProfileView mProfileView;

    public TakeConsultationClickListener(ProfileView profileView)
    {
        mProfileView = profileView;
    }

    public final void onClick(View v)
    {
        AnalyticsTracker.trackProfile("Take Consultation Button", "Button", "Take Consultation");

        mProfileView.profileListener.onAddLookRequested();
    }
}
