/*
 * Toggles the review content between shown and hidden when the header is clicked, logging each
 * direction to analytics and rewriting the title with the current review count.
 */
package com.selverel.myshadecore.async;

import android.view.View;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.AnalyticsTracker;

/** Toggles user reviews. */
final class ReviewsLinkClickListener implements View.OnClickListener {
	final ProductReviewsController owner;

	/** Constructs a new instance. */
	ReviewsLinkClickListener(ProductReviewsController owner) {
		this.owner = owner;
	}

	/** Occurs when view is clicked. */
	@Override
	public final void onClick(View v) {
		// GONE is the only hidden state here, so an INVISIBLE container is treated as shown and
		// hidden on click. The count comes from owner.reviews, which onReviewsLoaded sets.
		if(owner.reviewsContent.getVisibility() == View.GONE) {
			AnalyticsTracker.trackSeeReviews("See Reviews Link", "Link", owner.product);
			owner.reviewsContent.setVisibility(View.VISIBLE);
			owner.reviewsTitle.setText(owner.context.getString(R.string.sliding_menu_product_info_hide_reviews) + " (" + owner.reviews.size() + ")");
		}
		else {
			AnalyticsTracker.trackSeeReviews("Hide Reviews Link", "Hide", owner.product);
			owner.reviewsContent.setVisibility(View.GONE);
			owner.reviewsTitle.setText(owner.context.getString(R.string.sliding_menu_product_info_read_reviews) + " (" + owner.reviews.size() + ")");
		}
		
	}
}
