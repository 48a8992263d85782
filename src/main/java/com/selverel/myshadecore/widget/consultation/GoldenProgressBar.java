/*
 * Shows a row of equal grey bars and marks one current step in gold. setNumberOfSteps rebuilds the
 * bars and must run before setProgress, which clears every bar's image and puts the gold drawable
 * on the bar at the given index alone.
 */
package com.selverel.myshadecore.widget.consultation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.myshadecore.R;

import java.util.ArrayList;
import java.util.List;

public class GoldenProgressBar extends LinearLayout {

    /**
     * Loaded once in init and shared by whichever bar is current.
     */
    Drawable filledDrawable;
    List<ImageView> bars;
    Context context;

    public GoldenProgressBar(final Context context) {
        super(context);
        init(context);
    }

    public GoldenProgressBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoldenProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        bars = new ArrayList<>();
        filledDrawable = ContextCompat.getDrawable(getContext(), R.drawable.consultation_gold_bar);
    }

    public void setNumberOfSteps(int numberOfSteps) {
        // Removing the old views and clearing the list first lets the step count change later
        // without leftover bars. A count of zero or less leaves no bars.
        removeAllViews();
        bars.clear();
        for( int i = 0; i < numberOfSteps; i++ ) {
            ImageView imageView  = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_menu_category_grey));
            addView(imageView);

            // addView gave the child default LinearLayout params, so the cast holds. Width 0 with
            // weight 1 splits a horizontal row evenly, so four steps each get a quarter.
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.weight = 1;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = 0;
            bars.add(imageView);
        }
    }

    public final void setProgress(int progress) {
        for (ImageView imageView: bars) {
            // Only the image is cleared; the grey background set when the bar was built stays
            // visible.
            imageView.setImageBitmap(null);
        }

        // progress must be from 0 to the step count minus 1, or ArrayList.get throws. Only this
        // one bar is filled, not the bars before it.
        ImageView progressBar = bars.get(progress);
        progressBar.setImageDrawable(filledDrawable);
    }
}
