/*
 * Refreshes the news list under the page's dataLock. It compares the stored news JSON with the
 * cached copy from the news url, adds entries absent from the stored list to a running new-entry
 * count kept in preferences, and posts the result to BadgeUpdateTask on the main handler. When the
 * cached copy is empty, the stored JSON is used for both sides, so no entry counts as new.
 */
package com.selverel.libs.modipage;

import android.text.TextUtils;

import com.selverel.libs.util.ThreadUtil;
import com.selverel.libs.widget.R;

import java.util.ArrayList;

final class NewsRefreshTask implements Runnable {
	
	final ModiPage page;
	
	NewsRefreshTask(ModiPage page) {
		this.page = page;
	}
	
	@Override
	public final void run() {
		synchronized(page.dataLock) {
			ArrayList<NewsItem> itemsCurrent;
			ArrayList<NewsItem> itemsRecent;
			int newEntries;
			
	        final String json = page.loadNewsJson();
	        String jsonNew = ModiPage.readCachedUrl(page.getNewsUrl());
	        if (TextUtils.isEmpty(jsonNew)) {
	        	jsonNew = json;
	        }
	        
	        itemsCurrent = ModiPage.parseRecommendations(json);
	        itemsRecent = ModiPage.parseRecommendations(jsonNew);
	        
	        newEntries = page.getPreference().getInt("num_new_entry", 0);
	        for (NewsItem recommendation : itemsRecent) {
	            boolean isDuplicate = false;
	            for (NewsItem r : itemsCurrent) {
	            	// All fields of an entry are compared; entries after a match are skipped
	            	isDuplicate = isDuplicate 
	            			|| (r.year == recommendation.year)
	            			& (r.month == recommendation.month)
	            			& (r.day == recommendation.day)
	            			& (r.title.equalsIgnoreCase(recommendation.title))
	            			& (r.url.equalsIgnoreCase(recommendation.url));
	            }
	            
	            if (!isDuplicate) {
	            	newEntries++;
	            }
	        }
	        // The running total is capped at the list length: 3 stored plus 4 new, with 5 recent
	        // entries, gives 5.
	        if (newEntries > itemsRecent.size()) {
	        	newEntries = itemsRecent.size();
	        }
	        
	        page.getPreference().edit()
	        	.putInt("num_new_entry", newEntries)
	        	.commit();
	        // An empty list gets a single placeholder entry and nothing is saved. Otherwise,
	        // saving the newer JSON makes it the baseline for the next comparison.
	        if(itemsRecent.size() == 0) {
	        	NewsItem fake = new NewsItem();
	        	fake.title = page.getResources().getString(R.string.modipage_no_news);
	        	itemsRecent.add(fake);
	        } else if (newEntries > 0) {
	        	page.saveNewsJson(jsonNew);
	        }

	        ThreadUtil.getMainHandler().post(new BadgeUpdateTask(this, itemsRecent, newEntries));
        }
    }
}
