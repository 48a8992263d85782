/*
 * Handles a tap on a look's edit button. It logs an analytics event, then passes the cell position
 * from the view's tag to the adapter's action listener as an adjust-shade request.
 */
package com.selverel.myshadecore.adapter;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

/*
     * Listener that handles the click of the adjust shade button.
     */
final class AdjustShadeButtonClickListener implements View.OnClickListener
{
    final ProfileListAdapter adapter;

    AdjustShadeButtonClickListener(ProfileListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        AnalyticsTracker.trackProfile("Adjust Shade", " Button", "Adjust Shade");
        // The tag must hold an Integer, which onBindViewHolder sets on tryOnButton before it
        // attaches this listener in looks mode.
        this.adapter.actionListener.onAdjustShadeClicked((Integer) v.getTag());
    }
}
