/*
 * Handles the end of the pre-loading video by one of two paths, chosen from LocaleManager.brand.
 * On the path matched at the brand check it finishes at once. Otherwise it fades fadeView in over
 * one second and leaves the finishing to PreLoadingFadeEndListener. Both paths end with the same
 * finish callback and the same preference write.
 */
package com.selverel.myshadecore.widget;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.LocaleManager;

final class PreLoadingVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final MyShadePreLoadingView preLoadingView;

    PreLoadingVideoCompletionListener(MyShadePreLoadingView preLoadingView) {
        this.preLoadingView = preLoadingView;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        MyShadePreLoadingView preLoadingView = this.preLoadingView;
        // This path does PreLoadingFadeEndListener's work inline, without a fade: the finish
        // callback runs first, then my_shade_loading_video_play is set to false. The return keeps
        // the fade from also running.
        if (LocaleManager.brand == LocaleManager.Brand.WELLA) {
            preLoadingView.listener.onPreLoadingFinished();
            SharedPreferences.Editor editor = preLoadingView.getContext().getSharedPreferences(preLoadingView.getContext().getString(R.string.shared_preference_data), 0).edit();
            editor.putBoolean("my_shade_loading_video_play", false);
            editor.commit();
            return;
        }
        // Alpha is reset to 0 before the view is made visible, so it fades in
        // rather than appearing at full opacity.
        preLoadingView.fadeView.setAlpha(0.0f);
        preLoadingView.fadeView.setVisibility(View.VISIBLE);
        // The fade goes from alpha 0 to 1 over 1000 ms. The end listener, not this method, reports
        // completion, so the next step happens only once the fade has ended.
        preLoadingView.fadeView.animate().setDuration(1000).alpha(1.0f).setListener(new PreLoadingFadeEndListener(preLoadingView));
    }
}
