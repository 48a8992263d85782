package com.selverel.myshadecore.async;

import android.view.View;

/** Toggles displaying the sort options. */
final class SortButtonClickListener implements View.OnClickListener {
	final ProductReviewsController owner;

	/** Constructs a new instance. */
	SortButtonClickListener(ProductReviewsController c) {
		owner = c;
	}

	/** Occurs when view is clicked. */
	@Override
	public final void onClick(View v) {
		owner.toggleSortOptions();
		
	}
}
