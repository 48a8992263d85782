/*
 * Handles a tap on a look's profile image. It records the same analytics event as the edit button
 * and forwards the tagged position to onAdjustShadeClicked.
 */
package com.selverel.myshadecore.adapter;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

/*
     * Listener that handles the click of the profile cell's profile image. 
     */
final class AdjustShadeTagClickListener implements View.OnClickListener
{
    final ProfileListAdapter adapter;

    AdjustShadeTagClickListener(ProfileListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        ((Integer) v.getTag()).intValue();
        AnalyticsTracker.trackProfile("Adjust Shade", " Button", "Adjust Shade");
        // onBindViewHolder writes the position into profileImage's tag on every bind, so the
        // reported position is the holder's current one.
        this.adapter.actionListener.onAdjustShadeClicked((Integer) v.getTag());
    }
}
