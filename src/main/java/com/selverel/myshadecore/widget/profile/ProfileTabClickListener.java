/*
 * Switches the profile's top tabs. A tap on an unselected MyShadeMenuCategoryButton deselects
 * every category button of the ProfileView and selects the tapped one. It then reports the tab to
 * analytics and asks the ProfileView to show the ProfileTab held in the button's tag.
 */
package com.selverel.myshadecore.widget.profile;

import android.view.View;

import com.selverel.myshadecore.button.MyShadeMenuCategoryButton;
import com.selverel.myshadecore.helper.AnalyticsTracker;

/**
 * Top tabs and click handler
 *
 */
public final class ProfileTabClickListener implements View.OnClickListener
{
    private final ProfileView mProfileView;

    public ProfileTabClickListener(ProfileView profileView)
    {
        mProfileView = profileView;
    }

    public final void onClick(View v)
    {
        MyShadeMenuCategoryButton btn = (MyShadeMenuCategoryButton) v;

        // Tapping the tab that is already selected does nothing, so showTab and analytics run only
        // when the tab changes.
        if (!btn.isSelected())
        {
            for (MyShadeMenuCategoryButton b : mProfileView.categoryButtons)
            {
                b.setSelectedState(false);
            }

            btn.setSelectedState(true);

            // The tag must be a non-null ProfileTab. Any tab value not listed below skips
            // analytics but is still shown.
            ProfileView.ProfileTab profileTab = (ProfileView.ProfileTab) btn.getTag();

            // Analytics
            switch (profileTab)
            {
                case MY_LOOKS:
                    AnalyticsTracker.trackProfile("Saved Looks Tab", "Tab Nav", "Saved Looks");
                    break;
                case SAVED_ITEMS:
                    AnalyticsTracker.trackProfile("Favorite Products Tab", "Tab Nav", "Favorite Products Tab");
                    break;
                case CONSULTATION:
                    AnalyticsTracker.trackProfile("Consultation Tab", "Tab Nav", "Consultation Tab");
                    break;
            }

            mProfileView.showTab(profileTab);
        }
    }
}
