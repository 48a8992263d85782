/*
 * Posted to the UI thread once every page is fetched. It gives the listener the reviews and
 * ratingSum divided by their count.
 */
package com.selverel.myshadecore.widget.product;

final class DeliverReviewsTask implements Runnable {
    final ReviewLoader loader;

    DeliverReviewsTask(ReviewLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        loader.listener.onReviewsLoaded(loader.reviews, loader.ratingSum / loader.reviews.size());
    }
}
