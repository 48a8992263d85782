/*
 * A loading overlay inflated from a layout holding a text label and an animated dots image. The
 * constructor gives the label a bold font at 16dip and the dots a 150 ms frame delay with six
 * dots, then hides the overlay. Fade-in and fade-out animations are loaded once, each with its own
 * listener object built around this view. Other code drives the overlay through its public
 * counters and flags, and onTouchEvent reads them to decide whether touches stop here.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.FontLoader;

/**
 * Overlay that starts invisible. While it is visible, it swallows touches as long as activeLoads
 * is positive or interceptTouches is set.
 */
public class LoadingView extends RelativeLayout {

    private static String TAG = LoadingView.class.getSimpleName();

    public LoadingImageView loadingImage;
    public TextView loadingText;
    /**
     * Counter of loads in progress; any positive value makes the overlay consume touches.
     */
    public int activeLoads;
    public int pendingLoads;
    public boolean interceptTouches;
    /** The message shown while loading, and whether showing the overlay is held back. */
    public int messageResId;
    public boolean suppressed;

    public Animation fadeOutAnimation;
    public Animation fadeInAnimation;

    /**
     * The interface declares no methods here; the delegate is only stored.
     */
    LoadingDelegate delegate;

    public interface LoadingDelegate {
    }

    public void setDelegate(LoadingDelegate loadingDelegate) {
        delegate = loadingDelegate;
    }




    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a non-null root, the two-argument inflate attaches the layout's views to this
        // layout, which lets the findViewById calls below locate them.
        inflater.inflate(R.layout.layout_loading, this);

        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new LoadingViewFadeInListener(this));
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new LoadingViewAnimationListener(this));

        loadingText = (TextView)findViewById(R.id.loading_text);
        loadingText.setTypeface(FontLoader.getBoldFont());
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        loadingImage = (LoadingImageView)findViewById(R.id.loading_image);
        // Sets the dots drawable's frame delay to 150 ms and its dot count to 6, through
        // LoadingImageView's setters.
        loadingImage.setBlockTime(150);
        loadingImage.setNumberOfBlocks(6);

        activeLoads = 0;

        // INVISIBLE still reserves layout space but keeps the overlay from drawing or receiving
        // touches until other code shows it.
        setVisibility(View.INVISIBLE);

    } // constructor

    /**
     * Returning true consumes the event so views beneath the overlay never see it; returning false
     * lets the touch fall through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // intercept all touch events while loading
        return activeLoads > 0 || interceptTouches;
    }




}
