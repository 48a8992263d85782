/*
 * Handles a trend's try-on button: it logs an analytics event, then passes the row position stored
 * in the button's tag to the adapter's listener.
 */
package com.selverel.myshadecore.adapter;

import android.view.View;

import com.selverel.myshadecore.helper.AnalyticsTracker;

final class TrendTryOnClickListener implements View.OnClickListener
{
    final TrendAdapter.TrendViewHolder holder;
    final TrendAdapter adapter;
    TrendTryOnClickListener(TrendAdapter.TrendViewHolder holder, TrendAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }
    @Override public final void onClick(View view)
    {
        AnalyticsTracker.trackTrends("Try On Button", "Button");
        // The tag is the Integer set in onBindViewHolder, unboxed here to the row position.
        adapter.listener.onTrendSelected((Integer) view.getTag());
    }
}
