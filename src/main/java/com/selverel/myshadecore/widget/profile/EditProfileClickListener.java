package com.selverel.myshadecore.widget.profile;

import android.view.View;

/**
 * Edit profile link.
 *
 */
public final class EditProfileClickListener implements View.OnClickListener
{
    private final ProfileView mProfileView;

    public EditProfileClickListener(ProfileView profileView)
    {
        mProfileView = profileView;
    }

    public final void onClick(View v)
    {
        // Asks for the try-on screen, the same action as ProfileSettingsClickListener.
        mProfileView.profileListener.onTryOnRequested();
    }
}
