/*
 * Handles a click on a review sort option by highlighting only that option. When it differs from
 * the current choice, it also empties the list and refetches reviews in the new order.
 */
package com.selverel.myshadecore.async;

import android.view.View;

import com.selverel.myshadecore.data.ProductReviewData;
import com.selverel.myshadecore.widget.profile.ConsultationOptionView;

import java.util.ArrayList;

/** Select a sort option and update the displayed sort order. */
final class SortOptionClickListener implements View.OnClickListener {
	final ProductReviewsController owner;

	/** Constructs a new instance. */
	SortOptionClickListener(ProductReviewsController c) {
		owner = c;
	}

	/** Occurs when view is clicked. */
	@Override
	public final void onClick(View v) {
		ConsultationOptionView option = (ConsultationOptionView)v;
		for(ConsultationOptionView optionView: owner.sortOptions) {
			if(option == optionView) {
				optionView.setStateSelected(true);
			}
			else {
				optionView.setStateSelected(false);
			}
		}
		// Clicking the option already chosen only refreshes the highlights. A new choice empties
		// the adapter until onReviewsLoaded refills it, then closes the sort menu.
		if(owner.selectedSortOption != option) {
			owner.selectedSortOption = option;
			owner.reviewsAdapter.setReviews(new ArrayList<ProductReviewData>());
			owner.setProduct(owner.product);
			owner.toggleSortOptions();
		}
	}
}
