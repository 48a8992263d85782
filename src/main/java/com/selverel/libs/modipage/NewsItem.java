/*
 * Holds one news entry's date parts, title and url, filled either as an all-invalid placeholder or
 * from a year-month-day string.
 */
package com.selverel.libs.modipage;

import android.text.TextUtils;

public class NewsItem {
	
	static final String TAG = NewsItem.class.getSimpleName();
	
	int year;
    int month;
    int day;
    String title;
    String url;
    
    /**
     * A month and day of -1 make NewsAdapter treat this entry as undated and not clickable.
     */
    public NewsItem() {
    	year = -1;
    	month = -1;
    	day = -1;
    	title = null;
    	url = null;
    }
    
    public NewsItem(String date, String title, String url) {
    	// An empty, non-three-part or non-numeric date leaves all three fields at 0. Because they
    	// are assigned only after every part parses, a partial parse sets none of them.
    	if(!TextUtils.isEmpty(date)) {
	    	String tokens[] = date.split("-");
	    	if (tokens != null && tokens.length == 3) {
		    	try {
		    		int year = Integer.parseInt(tokens[0]);
		    		int month = Integer.parseInt(tokens[1]);
		    		int day = Integer.parseInt(tokens[2]);
		    		this.year = year;
		    		this.month = month;
		    		this.day = day;
		    	} catch (NumberFormatException nfe) {
		    		// A malformed date leaves the date fields unset
		    	}
	    	}
    	}
    	
    	this.title = title;
    	this.url = url;
    }
}
