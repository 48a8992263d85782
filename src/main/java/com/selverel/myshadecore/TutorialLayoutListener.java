/*
 * On each global layout pass, redraws the tutorial overlay cut-out for the current step so it
 * matches the new layout. A step below 0 skips the redraw.
 */
package com.selverel.myshadecore;

import android.view.ViewTreeObserver;

import com.selverel.myshadecore.widget.tutorial.TutorialView;

final class TutorialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MainActivity owner;

    TutorialLayoutListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onGlobalLayout() {
        final TutorialView tutorialView = owner.tutorialView;

        if (tutorialView.currentStep >= 0) {
            tutorialView.setOverlayImageWithCut(tutorialView.currentStep);
        }
    }
}
