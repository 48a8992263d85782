/*
 * Supplies list rows for news entries, each showing a date and a title. The typefaces, text sizes,
 * padding and highlight colour are copied from a ModiPage at construction. setItems swaps the
 * backing list and notifies observers, after which getView binds rows through a cached ViewHolder.
 * Entries with a full date, a title and a url become clickable rows that hand the url to
 * OnNewsClickListener; any other entry, such as a placeholder, shows only its title and ignores
 * clicks.
 */
package com.selverel.libs.modipage;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverel.libs.drawable.HighlightDrawable;
import com.selverel.libs.widget.R;
import com.selverel.utils.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class NewsAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the page's context alive; getContext returns null
     * once it is collected.
     */
    WeakReference<Context> contextRef;

    public final Context getContext() {
		return (contextRef == null) ? null : contextRef.get();
	}
    
    ArrayList<NewsItem> items;

    float titleTextSize;
    float dateTextSize;

    Typeface titleTypeface;
    Typeface dateTypeface;

    int backgroundColor;
    int padding;

    NewsAdapter(ModiPage page) {
        contextRef = new WeakReference<Context>(page.getContext());
        items = new ArrayList<NewsItem>();
        titleTextSize = DeviceInfo.dpToPixels(18);
        dateTextSize = DeviceInfo.dpToPixels(14);
        titleTypeface = page.titleTypeface;
        dateTypeface = page.bodyTypeface;
        backgroundColor = page.highlightColor;
        padding = page.recommendationPadding;
    }

    /**
     * The given list is stored as it is and becomes the source for getCount, getItem and getView.
     */
    public final synchronized void setItems(ArrayList<NewsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions double as ids, so an id names a row slot rather than a particular entry across
        // setItems calls.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if(convertView == null) {
            convertView = LayoutInflater
            		.from(getContext())
            		.inflate(R.layout.modipage_news_item, null);
            // Freshly inflated rows get their padding, background and text styles once here;
            // recycled rows reuse them through the tag.
            convertView.setPadding(0, 3 * padding, 0, 3 * padding);
            
            HighlightDrawable d = new HighlightDrawable();
            d.toColor = backgroundColor;
            convertView.setBackgroundDrawable(d);

            h = new ViewHolder();

            h.dateView = (TextView)convertView.findViewById(R.id.item_date);
            h.dateView.setTypeface(dateTypeface);
            h.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
            h.dateView.setPadding(padding, padding, padding, padding);
            
            h.titleView = (TextView)convertView.findViewById(R.id.item_title);
            h.titleView.setTypeface(titleTypeface);
            h.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            h.titleView.setPadding(padding, padding, padding, padding);
    
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        
        final NewsItem entry = items.get(position);
        
        final boolean validYear = entry.year >= 0;
        final boolean validMonth = entry.month > 0 && entry.month <= 12;
        // The day range is checked without regard to the month, so 31 passes for any month; any
        // year of 0 or above counts as valid.
        final boolean validDay = entry.day > 0 && entry.day <= 31;
        final boolean validTitle = !TextUtils.isEmpty(entry.title);
        final boolean validUrl = !TextUtils.isEmpty(entry.url);
        final boolean valid = validYear 
        		&& validMonth 
        		&& validDay
        		&& validTitle
        		&& validUrl
        		;
        
        if(valid) {
            // The date text is month/day/year without zero padding, so month 3 and day 7 begin as
            // 3/7/.
            h.dateView.setText(entry.month + "/" + entry.day + "/" + entry.year);
            h.titleView.setText(entry.title);
            convertView.setClickable(true);
            convertView.setOnClickListener(new OnNewsClickListener(this, entry.url));
        } else {
            // Both branches reset the text and click state, because a recycled row may carry the
            // previous entry's listener.
            h.dateView.setText(null);
            h.titleView.setText(entry.title);
            convertView.setClickable(false);
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    static final class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
