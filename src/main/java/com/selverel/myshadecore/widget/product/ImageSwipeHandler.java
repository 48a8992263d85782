/*
 * Turns swipes on the product image into a step for the view's listener: a left swipe sends 1 and
 * a right swipe sends -1.
 */
package com.selverel.myshadecore.widget.product;

import com.selverel.myshadecore.widget.ImageSwipeView;

final class ImageSwipeHandler implements ImageSwipeView.SwipeListener {
    final ProductInfoView productInfoView;

    ImageSwipeHandler(ProductInfoView productInfoView) {
        this.productInfoView = productInfoView;
    }

    @Override
    public final void onSwipe(int direction) {
        if (direction == ImageSwipeView.Direction.LEFT) {
            productInfoView.listener.onSwipe(1);
        } else if (direction == ImageSwipeView.Direction.RIGHT) {
            productInfoView.listener.onSwipe(-1);
        }
    }
}
