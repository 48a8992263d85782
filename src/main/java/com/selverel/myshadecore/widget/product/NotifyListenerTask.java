/*
 * Delivers results on the UI thread after a single-page load or a failure. The average is
 * ratingSum over the count, so 9 over 2 gives 4.5, and it is 0 when there are no reviews.
 */
package com.selverel.myshadecore.widget.product;

final class NotifyListenerTask implements Runnable {
    final FetchReviewsTask task;

    NotifyListenerTask(FetchReviewsTask task) {
        this.task = task;
    }

    public final void run() {
        task.loader.listener.onReviewsLoaded(task.loader.reviews, task.loader.reviews.size() == 0 ? 0 : task.loader.ratingSum / task.loader.reviews.size());
    }
}
