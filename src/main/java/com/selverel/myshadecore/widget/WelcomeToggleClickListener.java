/*
 * Click handler for the has-read checkbox on the welcome view. It flips the checkbox's selected
 * state, then makes the icon, the agree button's enabled state and the terms link colour all
 * follow the new state.
 */
package com.selverel.myshadecore.widget;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selverel.myshadecore.R;

final class WelcomeToggleClickListener implements View.OnClickListener {
    private final MyShadeWelcomeView welcomeView;

    WelcomeToggleClickListener(MyShadeWelcomeView welcomeView) {
        this.welcomeView = welcomeView;
    }

    public final void onClick(View view) {
        boolean toggle;
        MyShadeWelcomeView myShadeWelcomeView = this.welcomeView;
        // This first if/else only inverts the current selection; toggle is then worked out again
        // from the view after setSelected.
        if (this.welcomeView.hasReadTab.isSelected()) {
            toggle = false;
        } else {
            toggle = true;
        }
        myShadeWelcomeView.hasReadTab.setSelected(toggle);
        MyShadeWelcomeView welcomeView = this.welcomeView;
        if (this.welcomeView.hasReadTab.isSelected()) {
            toggle = true;
        } else {
            toggle = false;
        }
        // When selected, the view shows checkMarkedDrawable and calls setDisabled(false); when not
        // selected, it shows checkDrawable and calls setDisabled(true), so agreeing is possible
        // only while the box is checked.
        if (toggle) {
            welcomeView.hasReadTab.setImageDrawable(welcomeView.checkMarkedDrawable);
            welcomeView.agreeButton.setDisabled(!toggle);
        } else {
            welcomeView.hasReadTab.setImageDrawable(welcomeView.checkDrawable);
            welcomeView.agreeButton.setDisabled(!toggle);
        }
        // Once checked, the terms link is redrawn in the faded text colour; unchecked, it goes
        // back to the default colour.
        if (this.welcomeView.hasReadTab.isSelected()) {
            this.welcomeView.setupOpenStringForColor(ContextCompat.getColor(this.welcomeView.getContext(), R.color.menu_button_text_faded_default));
        } else {
            this.welcomeView.setupOpenStringForColor(ContextCompat.getColor(this.welcomeView.getContext(), R.color.menu_button_text_default));
        }
    }
}
