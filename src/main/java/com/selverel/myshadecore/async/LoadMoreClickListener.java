package com.selverel.myshadecore.async;

import android.view.View;

import com.selverel.myshadecore.adapter.ReviewAdapter;
import com.selverel.myshadecore.helper.AnalyticsTracker;

/** Displays more reviews by increasing the visible review count. */
final class LoadMoreClickListener implements View.OnClickListener {
	final ProductReviewsController owner;

	/** Constructs a new instance. */
	LoadMoreClickListener(ProductReviewsController c) {
		owner = c;
	}

	/** Occurs when view is clicked. */
	@Override
	public final void onClick(View v) {
		AnalyticsTracker.trackSeeReviews("Load More Reviews Button", "More", owner.product);
		ReviewAdapter adapter = owner.reviewsAdapter;
		// Each click shows three more reviews while maxVisible is at most the review count. For
		// example, with 7 reviews, maxVisible 6 becomes 9, and since 9 exceeds 7 the button is
		// hidden.
		if(adapter.maxVisible <= adapter.reviews.size()) {
			adapter.maxVisible += 3;
			adapter.notifyDataSetChanged();
		}
		if(!(adapter.maxVisible <= adapter.reviews.size())) {
			owner.loadMoreButton.setVisibility(View.GONE);
		}
	}

}
