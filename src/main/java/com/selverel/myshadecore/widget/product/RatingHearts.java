/*
 * Shows a rating as a horizontal row of five fixed-size hearts. setupViews builds the hearts
 * empty, and setRating picks a full, half or empty drawable for each heart from how far the rating
 * passes that heart's index.
 */
package com.selverel.myshadecore.widget.product;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.myshadecore.R;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class RatingHearts extends LinearLayout {

    List<ImageView> hearts;
    /**
     * Number of hearts built. setRating walks the list, so ratings are read on a scale of 0 to
     * this count.
     */
    final int heartCount = 5;
    Drawable emptyHeart;
    Drawable halfHeart;
    Drawable fullHeart;

    public RatingHearts(Context context) {
        super(context);
        setupViews();
    }

    public RatingHearts(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public RatingHearts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Each heart is a 25 dp square, converted to pixels once for all five.
        int pSize =  DeviceInfo.dpToPixels(25);
        hearts = new ArrayList<>();
        emptyHeart = ContextCompat.getDrawable(getContext(), R.drawable.review_heart_empty);
        halfHeart = ContextCompat.getDrawable(getContext(), R.drawable.review_heart_half);
        fullHeart = ContextCompat.getDrawable(getContext(), R.drawable.review_heart_full);

        for( int i = 0; i < heartCount; i++ ) {
            ImageView imageView = new ImageView(getContext());
            addView(imageView);
            // addView already gave the child LinearLayout params, which are resized here and set
            // back.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = pSize;
            layoutParams.width = pSize;
            imageView.setLayoutParams(layoutParams);

            imageView.setImageDrawable(emptyHeart);
            hearts.add(imageView);
        }
    }

    public final void setRating(float rating) {
        for (int i = 0; i <  hearts.size(); i++) {
            ImageView imageView = hearts.get(i);
            // For heart i, the remainder rating - i decides the image: 0.75 or more is full, above
            // 0.25 and below 0.75 is half, anything else is empty. A rating of 3.6 gives three
            // full hearts, one half (0.6) and one empty (-0.4), and a remainder of exactly 0.25
            // stays empty.
            if( rating - i >= 0.75 ) {
                imageView.setImageDrawable(fullHeart);
            } else if( rating - i > 0.25 && rating - i < 0.75) {
                imageView.setImageDrawable(halfHeart);
            } else {
                imageView.setImageDrawable(emptyHeart);
            }
        }
    }
}
