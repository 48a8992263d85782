/*
 * Robolectric tests that drive the main activity with simulated touches and drawn frames. Each
 * test restores a saved makeover, picks a swatch and opens the sliding product panel. It then
 * checks the product list, the detail page, reviews fetched from the reviews server, the
 * consultation filter and the Buy action on the web screen. A new ReviewsServer is started before
 * each test and stopped after it through the static field. The helpers tap, frames, waitFor and
 * texts advance the main looper, and waitFor and pause also let real time pass, so that clicks,
 * the panel's slide and background fetches finish before anything is asserted.
 */
package com.selverel.myshadecore;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.myshadecore.data.ConsultationData.ConsultationAnswer;
import com.selverel.myshadecore.widget.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import reviews.ReviewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sliding product panel of a selected shade, its reviews (from the reviews server stand-in)
 * and Buy, in the default region.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPanelTest {

    /**
     * Replaced before every test by startReviewsServer; aFailedFetchShowsNoReviews stops it itself
     * before opening a product.
     */
    static ReviewsServer server;
    /** The activity on the phone's screen. */
    static Activity shown;

    @Before
    public void startReviewsServer() throws Exception {
        server = ReviewsServer.start();
    }

    @After
    public void stopReviewsServer() {
        server.stop();
    }

    @Test
    public void theTabOpensTheShadesProductsWithTheirDetailAndUpkeepPage() {
        // Swatch 0 lists two products; the second row's detail is opened and closed again, then
        // the first product's first upkeep entry is followed to the web screen.
        MainActivity activity = withShadeSelected(0);
        tap(activity.findViewById(R.id.sliding_pane_tab));
        // The panel state is read only after frames, because its slide advances as the window is
        // drawn.
        frames(activity);

        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.slidingPanelController.panelLayout.getPanelState());
        RecyclerView list = activity.slidingPanelController.productListView.productRecyclerView;
        assertEquals(Arrays.asList("Acme Colour", "Acme Colour Gloss"), texts(list, R.id.list_product_brand));

        tap(list.getChildAt(1));
        View detail = activity.slidingPanelController.productDetailView;
        assertTrue(detail.isShown());
        assertEquals("Acme Colour Gloss", text(detail, R.id.product_info_title));
        // Back from the detail page returns to the product list rather than leaving the activity;
        // frames lets that change settle before the list's visibility is checked.
        activity.onBackPressed();
        frames(activity);
        assertTrue(list.isShown());

        tap(list.getChildAt(0));
        tap(((RecyclerView) detail.findViewById(R.id.product_info_color_upkeep_list)).getChildAt(0));
        assertEquals(ScreenType.WEB, activity.currentScreen);
        assertEquals("https://shop.example/upkeep/gloss", shadowOf(activity.webView.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void aFingerReachesTheSwatchesTheTabTheProductsAndTheConsultation() {
        // Swatch 1 is picked first, so the later tap on swatch 0 must change the selection; these
        // taps use WelcomeTest's tap helper instead of this class's.
        MainActivity activity = withShadeSelected(1);
        WelcomeTest.tap(activity.bottomMenu.swatchRecycler.getChildAt(0));
        assertEquals(activity.bottomMenu.swatchAdapter.swatches.get(0), activity.bottomMenu.shadeIndexer.selectedSwatch);
        frames(activity);
        WelcomeTest.tap(activity.findViewById(R.id.sliding_pane_tab));
        frames(activity);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.slidingPanelController.panelLayout.getPanelState());

        WelcomeTest.tap(activity.slidingPanelController.productListView.productRecyclerView.getChildAt(1));
        assertEquals("Acme Colour Gloss", text(activity.slidingPanelController.productDetailView, R.id.product_info_title));
        assertTrue(activity.slidingPanelController.productDetailView.isShown());
        activity.onBackPressed();
        frames(activity);
        // With the panel back on its list, the consultation button switches the activity to the
        // consultation screen.
        WelcomeTest.tap(activity.findViewById(R.id.panel_consultation));
        assertEquals(ScreenType.CONSULTATION, activity.currentScreen);
    }

    @Test
    public void theFilterSwitchesBetweenExpertPicksAndTheOthers() {
        // After four consultation answers for swatch 3, the list first shows no rows; the 'other'
        // filter then shows the two products, and the expert-picks filter empties the list again.
        MainActivity activity = withShadeSelected(3);
        tap(activity.findViewById(R.id.sliding_pane_tab));
        frames(activity);
        tap(activity.findViewById(R.id.panel_consultation));
        ConsultationTest.answer(activity, ConsultationAnswer.COLOR_PRIORITY_RICH_AND_VIBRANT);
        ConsultationTest.answer(activity, ConsultationAnswer.LAST_SHADE_COLOR_VIRGIN);
        ConsultationTest.answer(activity, ConsultationAnswer.ORIGINAL_HAIR_BLONDE);
        ConsultationTest.answer(activity, ConsultationAnswer.GRAY_ROOTS_HALF_50);
        tap(activity.findViewById(R.id.sliding_pane_tab));
        frames(activity);

        RecyclerView list = activity.slidingPanelController.productListView.productRecyclerView;
        assertEquals(Arrays.asList(), texts(list, R.id.list_product_brand));
        tap(activity.findViewById(R.id.panel_content_filter_other));
        assertEquals(Arrays.asList("Acme Colour", "Acme Colour Gloss"), texts(list, R.id.list_product_brand));
        tap(activity.findViewById(R.id.panel_content_filter_expert_picks));
        assertEquals(Arrays.asList(), texts(list, R.id.list_product_brand));
    }

    @Test
    public void reviewsShowTheAverageInTheChosenOrderAndLoadMoreToTheEnd() {
        View detail = productDetail(withShadeSelected(0), 0);
        View loadMore = detail.findViewById(R.id.product_info_review_load_more_button);
        // The load-more button turning visible is the sign that the first page of reviews has
        // arrived from the server.
        waitFor(() -> loadMore.getVisibility() == View.VISIBLE);

        // Three full hearts, one half and one empty, read through hearts().
        assertEquals("FFFHE", hearts(detail.findViewById(R.id.product_info_review_main_rating)));
        // Tapping the header opens the review list, so the main text turns to its Hide form with
        // the total of five.
        tap(detail.findViewById(R.id.product_info_review_header_container));
        assertEquals("Hide Reviews (5)", text(detail, R.id.product_info_review_main_text));
        RecyclerView list = detail.findViewById(R.id.product_info_review_list);
        assertEquals(Arrays.asList("My new colour", "Easy to apply", "Good, not great"), texts(list, R.id.list_review_title));

        ViewGroup sortOptions = detail.findViewById(R.id.product_info_review_sorting_container);
        String[] lowestThenNewest = {"Too warm, Nice shade, Good, not great", "Too warm, Nice shade, Easy to apply"};
        // Sort options 1 and 2 are chosen in turn; after each choice the list is re-fetched, and
        // waiting for three rows again lets the new order be compared with the matching entry of
        // lowestThenNewest.
        for (int option = 1; option <= 2; option++) {
            tap(detail.findViewById(R.id.product_info_review_sort_button));
            tap(sortOptions.getChildAt(option));
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            assertEquals(lowestThenNewest[option - 1], String.join(", ", texts(list, R.id.list_review_title)));
        }

        // Load more brings in the remaining two of the five reviews, after which the button hides
        // because nothing is left to fetch.
        tap(loadMore);
        assertEquals(5, texts(list, R.id.list_review_title).size());
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    @Test
    public void reviewsArePagedToTheLastPage() {
        View detail = productDetail(withShadeSelected(0), 1);
        View loadMore = detail.findViewById(R.id.product_info_review_load_more_button);
        waitFor(() -> loadMore.getVisibility() == View.VISIBLE);

        // Pages of 100 from offsets 0 and 100, then no more.
        assertEquals("Read Reviews (103)", text(detail, R.id.product_info_review_main_text));
    }

    @Test
    public void aFailedFetchShowsNoReviews() {
        // With the server stopped there is no visible change to wait for, so a fixed second of
        // real time passes and frames runs the looper before the empty state is checked.
        server.stop(); // the reviews host is down
        View detail = productDetail(withShadeSelected(0), 0);
        pause(1000);
        frames(shown);

        // A failed fetch shows a count of zero, five empty hearts and no sort button.
        assertEquals("Read Reviews (0)", text(detail, R.id.product_info_review_main_text));
        assertEquals("EEEEE", hearts(detail.findViewById(R.id.product_info_review_main_rating)));
        assertEquals(View.GONE, detail.findViewById(R.id.product_info_review_sort_button).getVisibility());
    }

    @Test
    public void buyNowOpensTheShopWithTheProductsGtin() {
        MainActivity activity = withShadeSelected(0);
        View detail = productDetail(activity, 1);
        // Buy on the second product opens the web screen with the product's GTIN in the query, and
        // the buy gateway view stays hidden.
        tap(detail.findViewById(R.id.product_info_buy_now));

        assertEquals(ScreenType.WEB, activity.currentScreen);
        assertEquals("https://shop.example/exp/gbin.php?gtin=00070000000096",
                shadowOf(activity.webView.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.buyGatewayView.getVisibility());
    }

    /**
     * A returning user's start (the last makeover is restored on the try-on screen; the storage
     * permission it asks for is refused), then the swatch at the given place is picked.
     */
    static MainActivity withShadeSelected(int swatch) {
        try {
            // The saved makeover is written before launch so the app starts as it would for a
            // returning user.
            ConsultationTest.writeSavedMakeover();
            MainActivity activity = Start.launch();
            shown = activity;
            // Answering the storage request before the swatch tap keeps the permission screen out
            // of the way of the try-on screen.
            PhotoJobsTest.answerPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
            tap(activity.bottomMenu.swatchRecycler.getChildAt(swatch));
            return activity;
        } catch (Exception e) {
            // Setup failures are rethrown as AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Opens the panel with the tab and the product at the given place in its list. */
    static View productDetail(MainActivity activity, int product) {
        tap(activity.findViewById(R.id.sliding_pane_tab));
        frames(activity);
        // The product index is the row's position among the list's attached children, counted from
        // 0.
        tap(activity.slidingPanelController.productListView.productRecyclerView.getChildAt(product));
        return activity.slidingPanelController.productDetailView;
    }

    /** A finger's tap in the middle of the view; the main looper runs on for a moment. */
    static void tap(View view) {
        // A hidden view fails at once here instead of the tap silently doing nothing.
        assertTrue(view.isShown());
        long time = SystemClock.uptimeMillis();
        // The middle point is in the view's own coordinates because the events go straight to that
        // view.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 300 ms of looper time lets the click handler and anything it posts run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The phone's display: frames drawn for most of a second (the panel slides as it is drawn). */
    static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // One bitmap the size of the decor view is reused as the target for every drawn frame.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // 45 frames of 16 ms each give 720 ms of looper time.
        for (int i = 0; i < 45; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(new Canvas(frame));
        }
    }

    /** Runs the main looper until the condition holds (work on other threads included). */
    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, each with 50 ms of looper time and 50 ms of real sleep, so about 10
        // s of each before giving up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pause(50);
        }
        // Checked once more so that a condition which never held fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** Real time passes (for the other threads). */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the given child view in each row the list shows. */
    static List<String> texts(RecyclerView list, int id) {
        // 100 ms of looper time lets pending adapter updates bind their rows before they are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** The hearts as F (full), H (half) and E (empty). */
    static String hearts(ViewGroup hearts) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < hearts.getChildCount(); i++) {
            // The drawable's source resource id tells which heart image each child shows.
            int id = shadowOf(((ImageView) hearts.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // Any resource other than the full or half heart counts as empty.
            shown.append(id == R.drawable.review_heart_full ? 'F' : id == R.drawable.review_heart_half ? 'H' : 'E');
        }
        return shown.toString();
    }
}
