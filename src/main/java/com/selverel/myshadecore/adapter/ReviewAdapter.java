/*
 * Binds product reviews to RecyclerView cells through SelectableAdapter, which adds click
 * selection around item creation and binding. At most the first maxVisible reviews are exposed;
 * the limit defaults to spanCount, and setReviews resets it. Each bind builds one auxiliary text
 * block from the optional review fields and ratings, then applies the demi font to its labels with
 * typeface spans. A title, user name or comment that is null or the text "null" is treated as
 * missing.
 */
package com.selverel.myshadecore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.data.ProductReviewData;
import com.selverel.myshadecore.helper.BitmapCacheFactory;
import com.selverel.myshadecore.helper.CustomTypefaceSpan;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.widget.product.RatingHearts;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends SelectableAdapter {

    public static final String TAG = ReviewAdapter.class.getSimpleName();
    
    // ===========================================================
    // Fields
    // ===========================================================
    
    Context context;
    
    // default number of visible reviews
    final int spanCount = 3;

    android.support.v4.util.LruCache<String, Bitmap> typefaceCache = BitmapCacheFactory.create();
    LayoutInflater inflater;
    
    // number of reviews shown at most
    public int maxVisible;
    /**
     * Replaced by reference in setReviews; getItemCount caps the visible count at its size.
     */
    public List<ProductReviewData> reviews;
    
    // ===========================================================
    // Constructors
    // ===========================================================

    private ReviewAdapter(Context context, byte unused) {
        reviews = new ArrayList<ProductReviewData>();
        inflater = LayoutInflater.from(context);
        maxVisible = spanCount; // default amount of visible
    }

    public ReviewAdapter(Context context) {
        // The delegated constructor leaves context unset, so it is assigned here; ReviewViewHolder
        // reads it for its resources.
        this(context, (byte) 0);
        this.context = context;
        this.maxVisible = spanCount; // default amount of visible 
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /** Sets the reviews for the list */
    public final void setReviews(List<ProductReviewData> reviews) {
        this.reviews = reviews;
        // A new list always starts from the default limit again, however many reviews were shown
        // before.
        this.maxVisible = spanCount; // default amount of visible
        notifyDataSetChanged();
    }
    
    // ===========================================================
    // Methods for/from Super Class/Interfaces
    // ===========================================================

    @Override
    public final long getItemId(int position) {
        // The position doubles as the item id, so ids follow positions rather than particular
        // reviews.
        return position;
    }
    
    @Override
    public final int getItemCount() {
        // Example: with maxVisible at 3, a list of 5 shows 3, a list of 2 shows 2, and an empty
        // list shows none.
        return maxVisible > reviews.size() ? reviews.size() : maxVisible;
    }
    
    @Override
    protected final Object getItem(int position) {
        // Returns null outside the visible range, including for reviews stored beyond maxVisible.
        if(position >= 0 && position < getItemCount()) {
            return reviews.get(position);
        }
        return null;
    }
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    
    private static void addTypefaceSpan(String fullText, String part, SpannableString span) {
        // Only the first occurrence of part is styled, and callers check that it occurs first.
        // Example: for fullText "Label x\n" and part "Label ", the span covers indices 0 to 6.
        CustomTypefaceSpan cts = new CustomTypefaceSpan("", FontLoader.getDemiFont());
        span.setSpan(cts, fullText.indexOf(part), fullText.indexOf(part) + part.length(), 0);
    }
    
    public final class ReviewViewHolder extends RecyclerView.ViewHolder {
        
        View divider;
        RatingHearts ratingHearts;
        TextView titleText;
        TextView postInfoText;
        TextView auxText;
        TextView commentText;

        public ReviewViewHolder(View v) {
            super(v);
            
            // These dimensions come back in pixels, which is why the text sizes below use
            // COMPLEX_UNIT_PX.
            int spacingVertical = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_item_v_spacing);
            int spacingSide = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_item_side_spacing);
            int itemTitleTextSize = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_item_title_text_size);
            int smallerItemTextSize = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_itme_smaller_text_size);
            
            TypedValue tv = new TypedValue();
            // The line-spacing resource is read as a raw float multiplier rather than as a
            // dimension.
            context.getResources().getValue(R.dimen.generic_text_line_spacing, tv, true);
            float lineSpacingMultiplier = tv.getFloat();
            
            v.setPadding(spacingSide, 0, spacingSide, 0);
            
            divider = v.findViewById(R.id.list_review_divider);
            ratingHearts = (RatingHearts) v.findViewById(R.id.list_review_ratings);
            ratingHearts.setPadding(0, spacingVertical, 0, 0);
            
            titleText = (TextView) v.findViewById(R.id.list_review_title);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTitleTextSize);
            titleText.setTypeface(FontLoader.getDemiFont());
            titleText.setLineSpacing(0, lineSpacingMultiplier);
            
            postInfoText = (TextView) v.findViewById(R.id.list_review_post_info);
            postInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallerItemTextSize);
            postInfoText.setTypeface(FontLoader.getDemiFont());
            
            auxText = (TextView) v.findViewById(R.id.list_review_aux_content);
            auxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallerItemTextSize);
            auxText.setTypeface(FontLoader.getBookFont());
            auxText.setLineSpacing(0, lineSpacingMultiplier);
            
            commentText = (TextView) v.findViewById(R.id.list_review_starting_comment);
            commentText.setTypeface(FontLoader.getBookFont());
            commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallerItemTextSize);
            commentText.setLineSpacing(0, lineSpacingMultiplier);
        }
        
    }

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_review_block, parent, false);
        return new ReviewViewHolder(item);
    }
    
    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        
        ReviewViewHolder finalHolder = (ReviewViewHolder) holder;
        // position is below getItemCount, which never exceeds reviews.size(), so get stays in
        // range.
        ProductReviewData review = reviews.get(position);
        
        finalHolder.ratingHearts.setRating((float) review.mainRating);
        // A title that is null or reads "null" in any letter case is shown as empty.
        if(review.title == null || review.title.toLowerCase().equals("null")) {
            finalHolder.titleText.setText("");
        }
        else {
            finalHolder.titleText.setText(review.title);
        }
        if(review.userName == null || review.userName.toLowerCase().equals("null")) {
            // Post info ends with a newline, just as the comment text does.
            finalHolder.postInfoText.setText(review.date + "\n");
        }
        else {
            finalHolder.postInfoText.setText(review.userName + ", " + review.date + "\n");
        }
        // The block holds a "label value" line for each present attribute, then a blank line, then
        // one line with the ratings.
        String auxContent = "";
        Context context = finalHolder.itemView.getContext();
        if(review.startingColor != null) {
            auxContent += context.getString(R.string.product_info_review_starting_color) + " " + review.startingColor + "\n";
        }
        if(review.grays != null) {
            auxContent += context.getString(R.string.product_info_review_grays) + " " + review.grays + "\n";
        }
        if(review.hairTexture != null) {
            auxContent += context.getString(R.string.product_info_review_hair_texture) + " " + review.hairTexture + "\n";
        }
        // The blank separator line is added only when both an attribute line and a rating are
        // present.
        if((review.startingColor != null || review.grays != null || review.hairTexture != null)
                && (review.qualityRating != -1 || review.valueRating != -1)) {
            auxContent += "\n";
        }
        // A rating of -1 means the rating is absent, so it is not shown.
        if(review.qualityRating != -1) {
            // If the rating is a floating value, 4.0 prints as "4.0" and replace turns it into
            // "4"; 3.5 stays "3.5".
            String qualityValue = "" + review.qualityRating;
            // Two tabs separate the quality rating from the value rating on the same line.
            auxContent += context.getString(R.string.product_info_review_quality) + "  " + (qualityValue.replace(".0", "")) + "/5\t\t";
        }
        if(review.valueRating != -1) {
            String valueRating = "" + review.valueRating;
            auxContent += context.getString(R.string.product_info_review_value) + "  " + (valueRating.replace(".0", "")) + "/5";
        }
        if(review.qualityRating != -1 || review.valueRating != -1) {
            auxContent += "\n";
        }
            
        if(!auxContent.isEmpty()) {
            
            SpannableString spannableString = new SpannableString(auxContent);
            
            // Each label found in the text gets the demi font; the strings searched match the
            // labels appended above, including the spaces after them.
            if(auxContent.indexOf(context.getString(R.string.product_info_review_starting_color)) != -1) {
                addTypefaceSpan(auxContent, context.getString(R.string.product_info_review_starting_color), spannableString);
            }
            if(auxContent.indexOf(context.getString(R.string.product_info_review_grays) + " ") != -1) {
                addTypefaceSpan(auxContent, context.getString(R.string.product_info_review_grays) + " ", spannableString);
            }
            if(auxContent.indexOf(context.getString(R.string.product_info_review_grays) + " ") != -1) {
                addTypefaceSpan(auxContent, context.getString(R.string.product_info_review_grays) + " ", spannableString);
            }
            if(auxContent.indexOf(context.getString(R.string.product_info_review_hair_texture) + " ") != -1) {
                addTypefaceSpan(auxContent, context.getString(R.string.product_info_review_hair_texture) + " ", spannableString);
            }
            if(auxContent.indexOf(context.getString(R.string.product_info_review_quality) + "  ") != -1) {
                addTypefaceSpan(auxContent, context.getString(R.string.product_info_review_quality) + "  ", spannableString);
            }
            if(auxContent.indexOf(context.getString(R.string.product_info_review_value) + "  ") != -1) {
                addTypefaceSpan(auxContent, context.getString(R.string.product_info_review_value) + "  ", spannableString);
            }
                
            finalHolder.auxText.setText(spannableString);
        }
        else {
            // clear text left over from a recycled view
            finalHolder.auxText.setText("");
        }
        
        // The comment follows the same rule as the title: null or the text "null" shows nothing.
        if(review.comment == null || review.comment.toLowerCase().equals("null")) {
            finalHolder.commentText.setText("");
        }
        else {
            finalHolder.commentText.setText(review.comment + "\n");
        }
        // The first visible review has no divider above it; other positions show it again after
        // recycling.
        if(position == 0) {
            finalHolder.divider.setVisibility(View.GONE);
        }
        else {
            finalHolder.divider.setVisibility(View.VISIBLE);
        }
    }
}
