package com.selverel.myshadecore.async;

import android.view.View;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.AnalyticsTracker;

/** Toggles user reviews. */
final class ReviewsLinkClickListener implements View.OnClickListener {
	final ProductReviewsController owner;

	/** Constructs a new instance. */
	ReviewsLinkClickListener(ProductReviewsController c) {
		owner = c;
	}

	/** Occurs when view is clicked. */
	@Override
	public final void onClick(View v) {
		ProductReviewsController tmp = owner;
		// Needs onReviewsLoaded to have run first, because reviews is only assigned there.
		if(tmp.reviewsContent.getVisibility() == View.GONE) {
			AnalyticsTracker.trackSeeReviews("See Reviews Link", "Link", tmp.product);
			tmp.reviewsContent.setVisibility(View.VISIBLE);
			tmp.reviewsTitle.setText(tmp.context.getString(R.string.sliding_menu_product_info_hide_reviews) + " (" + tmp.reviews.size() + ")");
		}
		else {
			AnalyticsTracker.trackSeeReviews("Hide Reviews Link", "Hide", tmp.product);
			tmp.reviewsContent.setVisibility(View.GONE);
			tmp.reviewsTitle.setText(tmp.context.getString(R.string.sliding_menu_product_info_read_reviews) + " (" + tmp.reviews.size() + ")");
		}
		
	}
}
