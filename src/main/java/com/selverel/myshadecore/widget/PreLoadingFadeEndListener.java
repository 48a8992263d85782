/*
 * Runs when the fade over the pre-loading video ends: it tells the view's listener that loading is
 * finished, then stores false for the my_shade_loading_video_play preference.
 */
package com.selverel.myshadecore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;

import com.selverel.myshadecore.R;

final class PreLoadingFadeEndListener extends AnimatorListenerAdapter {
    private final MyShadePreLoadingView preLoadingView;

    PreLoadingFadeEndListener(MyShadePreLoadingView preLoadingView) {
        this.preLoadingView = preLoadingView;
    }

    public final void onAnimationEnd(Animator animator) {
        this.preLoadingView.listener.onPreLoadingFinished();
        // Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously on this thread, and the
        // finish callback has already run before the flag is cleared.
        SharedPreferences.Editor editor = this.preLoadingView.getContext().getSharedPreferences(this.preLoadingView.getContext().getString(R.string.shared_preference_data), 0).edit();
        editor.putBoolean("my_shade_loading_video_play", false);
        editor.commit();
    }
}
