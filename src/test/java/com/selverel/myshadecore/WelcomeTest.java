/*
 * This walks a first start through the welcome screen. Find my shade reveals the agree button, and
 * the terms-of-use link opens a dialog that loads the terms page; the dialog can be closed and
 * then reopened as a new dialog. Agree does nothing until the has-read tab is tapped; after that
 * the try-on screen opens and the agreement is stored in shared preferences. A second launch then
 * goes straight from Find my shade to the try-on. Taps go through the root view at window
 * coordinates, so hit testing picks whatever view lies under the point.
 */
package com.selverel.myshadecore;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.myshadecore.widget.WebViewWithLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user reads the terms and agrees; at the next start the terms are not asked again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeTest {

    @Test
    public void termsAgreedLeadToTryOnAndAreRemembered() {
        MainActivity activity = Start.launch();
        tap(activity.findViewById(R.id.welcome_page_find_my_shade_button));
        View agree = activity.findViewById(R.id.welcome_page_agree_button);
        assertTrue(agree.isShown());
        // the large agree button shows the large picture before it is first touched
        ImageView agreeImage = agree.findViewById(R.id.layout_myshade_ui_button_background);
        // The large default background is decoded from resources and compared pixel by pixel with
        // sameAs. This check must run before the agree button is touched for the first time.
        Bitmap large = BitmapFactory.decodeResource(activity.getResources(), R.drawable.background_button_large_default);
        assertTrue(((BitmapDrawable) agreeImage.getDrawable()).getBitmap().sameAs(large));

        tapSpan((TextView) activity.findViewById(R.id.welcome_page_terms_of_use));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        WebViewWithLoading page = terms.findViewById(R.id.terms_of_use_web_content);
        assertEquals("https://brand.example/terms-use", shadowOf(page.getWebView()).getLastLoadedUrl());
        tap(terms.findViewById(R.id.terms_of_use_close));
        assertFalse(terms.isShowing());
        tapSpan((TextView) activity.findViewById(R.id.welcome_page_terms_of_use));
        Dialog again = ShadowDialog.getLatestDialog();
        // Reference inequality shows that each tap on the link builds a fresh dialog rather than
        // reshowing the closed one.
        assertTrue(again != terms && again.isShowing());
        tap(again.findViewById(R.id.terms_of_use_close));
        assertFalse(again.isShowing());

        // Agreeing before the has-read tab is tapped must leave the app on the WELCOME screen.
        tap(agree);
        assertEquals(ScreenType.WELCOME, activity.currentScreen);
        tap(activity.findViewById(R.id.welcome_page_has_read_tab));
        tap(agree);
        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        assertFalse(activity.welcomeView.isShown());
        assertTrue(activity.getSharedPreferences(activity.getString(R.string.shared_preference_data), Context.MODE_PRIVATE)
                .getBoolean("my_shade_welcome_terms_of_service_agreed", false));

        // A second launch in the same test reads the stored flag. The welcome view still shows,
        // but Find my shade now skips the terms step.
        MainActivity next = Start.launch();
        assertTrue(next.welcomeView.isShown());
        tap(next.findViewById(R.id.welcome_page_find_my_shade_button));
        assertEquals(ScreenType.VIRTUAL_MAKEOVER, next.currentScreen);
        assertFalse(next.welcomeView.isShown());
    }

    /** A tap at the middle of the view, through the window as a finger would. */
    static void tap(View view) {
        // getLocationInWindow gives the view's top-left corner in window pixels, and adding half
        // the size gives its centre. For example, a 100x40 view at (20, 300) is touched at (70,
        // 320).
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        touch(view.getRootView(), xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f);
    }

    /** A tap on the middle of the text's clickable span. */
    static void tapSpan(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Takes the first clickable span. The text must be Spanned and must hold at least one such
        // span, or the cast or the index fails.
        ClickableSpan span = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        // This is the span's middle character offset; for example, a span over 10..20 gives 15.
        // Its x position then comes from the text layout.
        int offset = (spanned.getSpanStart(span) + spanned.getSpanEnd(span)) / 2;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] xy = new int[2];
        text.getLocationInWindow(xy);
        // Layout coordinates are relative to the text area, so the total paddings and the view's
        // window position are added. The y value is the middle of the line that holds the offset.
        touch(text.getRootView(), xy[0] + text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset),
                xy[1] + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    }

    static void touch(View root, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP are sent at the same point 50 ms apart, which forms a short tap. The main
        // looper is idled afterwards so that work posted by the click runs before the assertions.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
