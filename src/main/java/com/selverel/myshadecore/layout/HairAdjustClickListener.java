/*
 * Click handler for the hair adjust button. It logs an analytics try-on event only while the
 * layout is in HAIR_COLORING. In every state it then asks the layout's VirtualMakeoverListener for
 * an adjustment, so that listener must already be set.
 */
package com.selverel.myshadecore.layout;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

public final class HairAdjustClickListener implements View.OnClickListener
{
    final VirtualMakeoverLayout layout;

    public HairAdjustClickListener(VirtualMakeoverLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        if (layout.curState == VirtualMakeoverLayout.MakeoverState.HAIR_COLORING) {
            AnalyticsTracker.trackTryOn("Adjust Hair (circle arrow button)", "Adjust Hair");
        }

        layout.virtualMakeoverListener.onAdjustRequested();

    }
}
