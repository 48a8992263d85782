/*
 * Routes a tap on a profile footer link to the profile listener. The request is picked from the
 * FooterMenuItem stored in the tapped view's tag.
 */
package com.selverel.myshadecore.widget.profile;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.myshadecore.widget.MyShadeTextView;

/**
 * Handles clicks on the profile footer links.
 *
 */
public final class ProfileLinkClickListener implements View.OnClickListener
{
    private final ProfileView mProfileView;

    public ProfileLinkClickListener(ProfileView profileView)
    {
        mProfileView = profileView;
    }

    @Override
    public final void onClick(View view)
    {
        MyShadeTextView txtView = (MyShadeTextView) view;
        // The view must be a MyShadeTextView tagged with a FooterMenuItem, since a null tag makes
        // the switch throw NullPointerException.
        ProfileView.FooterMenuItem item = (ProfileView.FooterMenuItem) txtView.getTag();

        switch (item)
        {
            // Only the terms link is reported to analytics, while the privacy and cookie links go
            // straight to the listener.
            case TERMS_OF_USE:
                AnalyticsTracker.trackProfile("Terms Link", "Link", "Terms");
                mProfileView.profileListener.onTermsRequested();
                break;
            case PRIVACY_POLICY:
                mProfileView.profileListener.onPrivacyRequested();
                break;
            case COOKIE_POLICY:
                mProfileView.profileListener.onCookieRequested();
                break;
        }

    }
}
