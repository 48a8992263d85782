/*
 * Runs on the main thread after a news refresh. It hands the new list to the page's adapter. When
 * there are new entries and the container already has a child, it shows a badge with the count on
 * the container's second child. If only one child exists, it first adds a transparent, padded
 * ImageView at top-left, half the recommendation size, to serve as that second child.
 */
package com.selverel.libs.modipage;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

final class BadgeUpdateTask implements Runnable {
	
	final NewsRefreshTask refreshTask;
	final ArrayList items;
	final int newCount;
	
	BadgeUpdateTask(NewsRefreshTask refreshTask, ArrayList items, int newCount) {
		this.refreshTask = refreshTask;
		this.items = items;
		this.newCount = newCount;
	}

	@Override
	public final void run() {
		refreshTask.page.newsSource.setItems(items);

		final ModiPage page = refreshTask.page;
		final int count = newCount;
        // A count of zero or less leaves any badge shown earlier unchanged.
        if (page.container.getChildCount() != 0 && count > 0) {
        	if (page.container.getChildCount() == 1) {
    	        final int size = (int)(page.recommendationSize * .5);
    			ImageView fake = new ImageView(page.getContext());
    	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
    	        fake.setLayoutParams(lp);
    	        fake.setPadding(page.recommendationPadding, 
    	        		page.recommendationPadding,
    	        		page.recommendationPadding,
    	        		page.recommendationPadding);
    	        fake.setBackgroundColor(Color.TRANSPARENT);
    	        page.container.addView(fake);
        	}
        	
        	BadgeDrawable badge = new BadgeDrawable();
        	badge.count = count;
        	badge.invalidateSelf();
        	ImageView badgeIconView = (ImageView)page.container.getChildAt(1);
        	badgeIconView.setImageDrawable(badge);
        	badgeIconView.setVisibility(View.VISIBLE);
        }
	}
}
