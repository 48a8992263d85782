/*
 * Shows product swatches as square tiles with a side of swatchSize pixels. Each tile loads its
 * image from the swatch's local image path, and a bar view appears on a tile whose position is
 * selected. setSwatches copies the items into the adapter's own list. Selection and click handling
 * come from MultiSelectableAdapter, and getItem returns null for positions outside the list.
 */
package com.selverel.myshadecore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.helper.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class SwatchAdapter extends MultiSelectableAdapter<SwatchAdapter.SwatchViewHolder, ProductSwatchMasterData>
{
    public static final String TAG = SwatchAdapter.class.getSimpleName();

    // swatches
    public List<ProductSwatchMasterData> swatches;

    // injected
    Context context;
    android.support.v4.util.LruCache<String, Bitmap> imageCache = com.selverel.myshadecore.helper.BitmapCacheFactory.create();

    // other
    LayoutInflater inflater;
    /**
     * Tile side length, read only when a holder is created. It must be set before the RecyclerView
     * creates views, because a later change only affects holders made afterwards.
     */
    public int swatchSize;


    /**
     * Delegates to the private constructor, which never reads its byte argument.
     */
    public SwatchAdapter(Context context)
    {
        // delegate
        this(context, (byte) 0);
    }

    private SwatchAdapter(Context context, byte ignore)
    {
        // swatches
        swatches = new ArrayList<ProductSwatchMasterData>();

        // inject
        this.context = context;

        // other
        inflater = LayoutInflater.from(context);
    }


    /**
     * Finds the image and the bar once, gives the bar its drawable, and hides the bar until
     * bindItemView shows it for a selected position.
     */
    public static final class SwatchViewHolder extends RecyclerView.ViewHolder
    {
        ImageView swatchImage;
        ImageView swatchBar;
        public SwatchViewHolder(View itemView, Context context) {
            super(itemView);
            swatchImage = (ImageView) itemView.findViewById(R.id.list_swatch_image);
            swatchBar = (ImageView) itemView.findViewById(R.id.list_swatch_bar);
            swatchBar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bottom_bar_swatch_gold_bar_selector));
            swatchBar.setVisibility(View.GONE);
        }
    }

    @Override public final SwatchViewHolder createViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_swatch, parent, false);
        // The inflated size is overwritten so every tile is square. For example, a swatchSize of
        // 120 gives a 120x120 tile.
        view.getLayoutParams().width = swatchSize;
        view.getLayoutParams().height = swatchSize;
        return new SwatchViewHolder(view, context);
    }

    @Override public final void bindItemView(SwatchViewHolder swatchViewHolder, int position)
    {
        // set swatch image
        String swatchImagePath = swatches.get(position).swatchData.imagePath;
        // The bitmap is loaded again each time the row is bound.
        Bitmap swatchImageBitmap = BitmapLoader.loadLocaleBitmap(swatchImagePath);
        swatchViewHolder.swatchImage.setImageBitmap(swatchImageBitmap);

        // update bar
        if (selectedPositions.contains(position)) {
            ((swatchViewHolder.swatchBar.getLayoutParams())).height = swatchSize / 8;
            // The bar height set just above is an eighth of swatchSize by integer division. For
            // example, 120 / 8 gives 15 pixels, and 100 / 8 gives 12.
            swatchViewHolder.swatchBar.setVisibility(View.VISIBLE);
        } else {
            // Hiding the bar here also clears it on a recycled holder that was selected at another
            // position.
            swatchViewHolder.swatchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a raw List, so element types are not checked here; an element is only cast when
     * bindItemView or getItem reads it. The items are copied into the existing list, the selected
     * positions are kept as they are, and every row rebinds.
     */
    public final void setSwatches(List swatchesToShow)
    {
        // update items
        swatches.clear();
        swatches.addAll(swatchesToShow);
        notifyDataSetChanged();
    }

    /**
     * Ids follow the position, not the swatch, so moving a swatch changes its id.
     */
    @Override public final long getItemId(int position) {
        return position;
    }

    /**
     * Range-checked, unlike the list access in bindItemView. Positions such as -1 or
     * getItemCount() return null.
     */
    @Override protected final ProductSwatchMasterData getItem(int position)
    {
        return (position >= 0 && position < getItemCount()) ? swatches.get(position) : null;
    }

    @Override public final int getItemCount() {
        return swatches.size();
    }
}
