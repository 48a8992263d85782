/*
 * A startup screen showing the app logo with either a bundled video or a progress bar, chosen by a
 * preference flag that defaults to video. init sizes the logo and bar from dimension resources and
 * prepares the video at its start without playing it. setProgress drives whichever mode is active.
 * In video mode it plays the video up to the position matching the percentage, then runs a posted
 * task. In bar mode it animates the bar over 300 ms. Either way, the progress reached is handed to
 * a helper object built around this view.
 */
package com.selverel.myshadecore.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.selverel.libs.util.ThreadUtil;
import com.selverel.myshadecore.R;

import java.util.concurrent.FutureTask;

public class MyShadePreLoadingView extends RelativeLayout {

    ImageView logoView;
    ProgressBar progressBar;
    VideoView videoView;
    View fadeView;
    /**
     * Used as the bar's max; the video arithmetic in setProgress uses a literal 100 instead.
     */
    int maxProgress = 100;
    boolean videoEnabled;
    PreLoadingListener listener;
    /**
     * The single pending video task, posted to videoView; each setProgress call in video mode
     * replaces it.
     */
    FutureTask progressTask;

    public interface PreLoadingListener {
        void onPreLoadingFinished();
    }

    public void setListener(PreLoadingListener preLoadingListener) {
        this.listener = preLoadingListener;
    }

    public MyShadePreLoadingView(final Context context) {
        super(context);
        init();
    }

    public MyShadePreLoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyShadePreLoadingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        final int iconDimension = (int) getResources().getDimension(R.dimen.pre_loading_icon_length);
        final int progressHeight = (int) getResources().getDimension(R.dimen.pre_loading_progress_bar_height);
        final int progressMargin = (int) getResources().getDimension(R.dimen.pre_loading_progress_padding);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_white));
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_welcome_pre_loading, this);

        logoView = (ImageView) findViewById(R.id.welcome_pre_load_app_icon);
        logoView.getLayoutParams().width = iconDimension;
        logoView.getLayoutParams().height = iconDimension;
        logoView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.welcome_icon_my_shade));

        progressBar = (ProgressBar) findViewById(R.id.welcome_pre_load_progress_bar);
        ((LayoutParams) progressBar.getLayoutParams()).setMargins(0, progressMargin, 0, 0);
        progressBar.getLayoutParams().width = iconDimension;
        progressBar.getLayoutParams().height = progressHeight;
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.my_shade_loading_bar));
        progressBar.setProgress(0);
        progressBar.setMax(maxProgress);

        videoView = (VideoView) findViewById(R.id.welcome_pre_load_video);
        // Builds an android.resource URI from the package name and the raw resource name.
        final String resId = "android.resource://" + getContext().getPackageName() + "/raw/myshade_logo_animation";
        videoView.setMediaController(new MediaController(getContext()));
        videoView.setVideoURI(Uri.parse(resId));
        videoView.setFocusable(false);
        videoView.setFocusableInTouchMode(false);
        videoView.requestFocus();
        videoView.setMediaController(null);
        // Parks the video at its first frame; playback starts only on the first setProgress call.
        videoView.seekTo(0);
        videoView.setOnCompletionListener(new PreLoadingVideoCompletionListener(this));

        fadeView = findViewById(R.id.welcome_pre_load_fade);
        fadeView.setVisibility(View.GONE);

        final SharedPreferences sharedPrefs = getContext().getSharedPreferences(getContext().getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
        // Defaults to true when the key has never been stored.
        videoEnabled = sharedPrefs.getBoolean("my_shade_loading_video_play", true);
        if (videoEnabled) {
            videoView.setVisibility(View.VISIBLE);
        } else {
            videoView.setVisibility(View.GONE);
        }
    }

    public void setProgress(int progress) {
        if (videoEnabled) {
            // Video mode rejects calls off the main thread with an IllegalStateException.
            if (!ThreadUtil.isMainThread()) {
                throw new IllegalStateException("must be main thread");
            }
            if (progress > 100) {
                progress = 100;
            }
            int duration = videoView.getDuration();
            if (duration < 0) {
                // VideoView reports a negative duration before the video is prepared; such calls
                // are dropped without scheduling anything.
                return;
            } else {
                double scaledPosition = (1.0 * progress / 100.0) * duration;
                int targetPosition = Math.min(videoView.getDuration(), videoView.getCurrentPosition());
                // Example: progress 40 of a 5000 ms video targets 2000 ms. With the current
                // position at 1200 ms, the task runs after 800 ms. If playback is already past the
                // target, it runs at once.
                int timeRemaining = Math.max(0, (int) scaledPosition - targetPosition);
                if (progressTask != null) {
                    // Cancelling a task that has not started yet keeps its callable from ever
                    // running. When no task was pending, this is the first call, and it starts
                    // playback.
                    progressTask.cancel(true);
                    progressTask = null;
                } else {
                    videoView.start();
                }
                // The FutureTask is posted as a Runnable; after the delay, it runs the helper
                // callable with this call's progress.
                progressTask = new FutureTask<>(new PreLoadingResetCallable(MyShadePreLoadingView.this, progress));
                videoView.postDelayed(progressTask, timeRemaining);
            }
        } else {
            if (progress < progressBar.getProgress()) {
                // When progress goes backwards, the bar first jumps to half the new value.
                // Example: at 80, a call with 40 sets 20 and then animates from 20 to 40.
                progressBar.setProgress(progress / 2);
            }
            // Animates the "progress" property through ProgressBar.setProgress, starting from the
            // bar's current value.
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.addListener(new PreLoadingAnimatorListener(MyShadePreLoadingView.this, progress));
            animation.start();
        }
    }

    public int getCurrentProgress() {
        // Reads the bar only; in video mode setProgress never moves the bar.
        return progressBar.getProgress();
    }

    public int getMax() {
        return progressBar.getMax();
    }
}
