/*
 * Lists trends as rows, each holding an image, a description and a try-on button. The row height
 * and the image height are both the screen height divided by 3.5. Images are read from a trends
 * folder inside the asset folder of the current LocaleManager region. Each holder's button gets a
 * TrendTryOnClickListener. Binding stores the row position in the button's tag, so that listener
 * can report the chosen trend through this adapter's listener.
 */
package com.selverel.myshadecore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.data.TrendData;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.helper.BitmapLoader;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class TrendAdapter extends RecyclerView.Adapter<TrendAdapter.TrendViewHolder>
{
    public interface TrendSelectionListener
    {
        public void onTrendSelected(int position);
    }
    /**
     * Receives the position of the trend whose try-on button was pressed. It must be set before
     * any button is pressed, because TrendTryOnClickListener calls it directly.
     */
    public TrendSelectionListener listener;

    // trends
    public List<TrendData> trends;

    // injected
    Context context;

    public TrendAdapter(Context context)
    {
        // members
        this.context = context;
        trends = new ArrayList<TrendData>();
    }

    /**
     * A non-static inner class, so it can read the adapter's context and pass TrendAdapter.this to
     * its click listener. Sizes, fonts and colours are applied once per holder, not on each bind.
     */
    public final class TrendViewHolder extends RecyclerView.ViewHolder
    {
        ImageView image;
        MyShadeUIButton tryOnButton;
        TextView description;

        public TrendViewHolder(View view) {
            super(view);

            // get constants
            int imageHeight = (int) (DeviceInfo.getScreenHeight() / 3.5);
            // getDimension returns a float pixel value, and each cast truncates it. For example,
            // 12.7 becomes 12.
            int buttonPadding = (int)context.getResources().getDimension(R.dimen.trend_button_padding);
            int buttonHeight = (int)context.getResources().getDimension(R.dimen.trend_button_height);
            int buttonWidth = (int)context.getResources().getDimension(R.dimen.trend_button_width);
            int textSize = (int)context.getResources().getDimension(R.dimen.trend_text_size);

            // add image
            image = (ImageView) view.findViewById(R.id.list_trend_image);
            // On a 1920-pixel screen, 1920 / 3.5 = 548.57, which is cast to 548. This is the same
            // value onCreateViewHolder uses for the row height.
            image.getLayoutParams().height = imageHeight;
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            // add button
            tryOnButton = (MyShadeUIButton) view.findViewById(R.id.list_trend_button);
            tryOnButton.setupButtonForSize(MyShadeUIButton.ButtonSize.TREND);
            tryOnButton.setText(context.getString(R.string.trends_try_on));
            // Only the right and bottom padding are set, using the same trend_button_padding value
            // the description uses.
            tryOnButton.setPadding(0, 0, buttonPadding, buttonPadding);
            tryOnButton.setButtonSize(buttonWidth, buttonHeight);
            tryOnButton.setOnClickListener(new TrendTryOnClickListener(this, TrendAdapter.this));

            // desc
            description = (TextView) view.findViewById(R.id.list_trend_desc);
            description.setTextColor(ContextCompat.getColor(context, R.color.menu_button_text_white));
            // The size is in pixels, as getDimension already returns pixels.
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            description.setTypeface(FontLoader.getDemiFont());
            // The bottom padding is 1.3 times the button padding, truncated. For example, a
            // padding of 10 gives 13.
            description.setPadding(0, 0, buttonPadding, (int) (buttonPadding * 1.3));
            // Adds no extra spacing and uses a line-height multiplier of 1.1.
            description.setLineSpacing(0, (float) 1.1);
        }
    }

    @Override public final TrendViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int imageHeight = (int) (DeviceInfo.getScreenHeight() / 3.5);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_trend, parent, false);
        // Replaces the inflated size with the full parent width and the same screen-derived height
        // as the image.
        view.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        view.getLayoutParams().height = imageHeight;
        return new TrendViewHolder(view);
    }

    @Override public final void onBindViewHolder(TrendViewHolder holder, int position)
    {
        // The folder path is rebuilt on each bind from the current region, so a region change
        // affects rows bound after it.
        String trendsImagesRoot = "products/" + LocaleManager.region.localeFolder + "/trends/images/";
        trendsImagesRoot = AssetPaths.toAssetUri(trendsImagesRoot);
        // 3 dp converted to pixels, used as the gap above every row except the first.
        int padding = DeviceInfo.dpToPixels(3);
        TrendData trend = trends.get(position);
        holder.image.setImageBitmap(BitmapLoader.loadAdBitmap(trendsImagesRoot + trend.imageName));
        holder.image.setBackgroundColor(Color.RED);
        holder.description.setText(trend.trendsDescription);
        // TrendTryOnClickListener reads this tag. It is set on every bind so a recycled holder
        // reports its current row.
        holder.tryOnButton.setTag(position);
        // The else branch resets the padding to zero because a recycled holder may still carry the
        // gap from an earlier position.
        if (position != 0) {
            holder.itemView.setPadding(0, padding, 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Keeps the caller's list itself, without copying it, so later edits to that list show up at
     * the next rebind. A null list makes getItemCount throw.
     */
    public final void setTrends(List<TrendData> trends)
    {
        this.trends = trends;
        notifyDataSetChanged();
    }

    @Override public final int getItemCount() {
        return trends.size();
    }
}
