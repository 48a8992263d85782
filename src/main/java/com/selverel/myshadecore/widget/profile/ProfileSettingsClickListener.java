package com.selverel.myshadecore.widget.profile;

import android.view.View;

/**
 * Listener that asks the profile listener for the try-on screen.
 *
 */
public final class ProfileSettingsClickListener implements View.OnClickListener
{
    private final ProfileView mProfileView;

    public ProfileSettingsClickListener(ProfileView profileView)
    {
        mProfileView = profileView;
    }

    public final void onClick(View v)
    {
        // profileListener must be set on the ProfileView, or the click throws.
        mProfileView.profileListener.onTryOnRequested();
    }
}
