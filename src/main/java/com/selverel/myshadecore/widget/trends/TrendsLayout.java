package com.selverel.myshadecore.widget.trends;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selverel.myshadecore.adapter.TrendAdapter;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.callback.Callback;

public class TrendsLayout extends FrameLayout implements TrendAdapter.TrendSelectionListener, Callback {

    public interface TrendSelectionListener{void onTrendSelected(String gtin);}

    public RecyclerView recyclerView;
    public TrendAdapter adapter;
    TrendSelectionListener listener;

    public void setListener(TrendSelectionListener listener) {
        this.listener = listener;
    }

    public TrendsLayout(Context context) {
        super(context);
    }

    public TrendsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Maps the adapter position to that trend's GTIN. The listener must be set first; there is no
     * null check.
     */
    @Override
    public final void onTrendSelected(int position)
    {
        listener.onTrendSelected(adapter.trends.get(position).trendGtin);
    }

    @Override
    public final void onCountryChanged(){
        // The list is replaced on every call: after a region change the activity restarts with the
        // previous region's trends still in ProductLookup, and the loader then reads the new ones.
        adapter.setTrends(ProductLookup.getTrends());
    }
}
