package com.selverel.myshadecore.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selverel.myshadecore.dialog.TermsOfUseDialog;

final class WelcomeTermsSpan extends ClickableSpan {
    private final int color;
    private final MyShadeWelcomeView welcomeView;

    WelcomeTermsSpan(MyShadeWelcomeView welcomeView, int color) {
        this.welcomeView = welcomeView;
        this.color = color;
    }

    /**
     * A dialog opens only while none is showing, so repeated taps don't stack dialogs and a closed
     * one can be opened again.
     */
    public final void onClick(View view) {
        if (this.welcomeView.shadeModel == null || !this.welcomeView.shadeModel.isShowing()) {
            this.welcomeView.shadeModel = new TermsOfUseDialog(this.welcomeView.getContext());
            this.welcomeView.shadeModel.setOnDismissListener(new WelcomeTermsDismissListener(this));
            this.welcomeView.shadeModel.show();
        }
    }

    /**
     * super runs first, so the underline and colour set here override the default link style.
     */
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        textPaint.setColor(this.color);
    }
}
