/*
 * Forwards a click on the tutorial's close button to TutorialView.next(), which advances one step
 * or finishes the tutorial.
 */
package com.selverel.myshadecore.widget.tutorial;

import android.view.View;

final class NextStepClickListener implements View.OnClickListener {

    final TutorialView tutorialView;

    NextStepClickListener(TutorialView tutorialView) {
        this.tutorialView = tutorialView;
    }

    @Override
    public final void onClick(View v) {
        tutorialView.next();
    }
}
