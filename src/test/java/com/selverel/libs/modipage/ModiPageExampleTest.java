/*
 * Runs ModiPageExample against a NewsFeedServer that is started before each test and stopped after
 * it. The first test waits until resuming has filled the news list and the recommendation icons,
 * then checks the cached news file, the stored new-entry count, the badge, one list row and its
 * click. The second test taps the two drawer handles and checks that each handle's edge follows
 * its drawer. waitFor polls while idling the main looper, because the loaders work on other
 * threads.
 */
package com.selverel.libs.modipage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selverel.libs.widget.R;
import com.selverel.utils.AppContext;

import greendroid.widget.AsyncImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsfeed.NewsFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModiPageExampleTest {

    NewsFeedServer server;
    ModiPageExample activity;

    @Before
    public void startExample() throws Exception {
        server = NewsFeedServer.start();
        AppContext.context = RuntimeEnvironment.getApplication();
        // The server's URL goes in the "server" extra, which the example uses both as the news
        // host and as the base of its recommendations URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModiPageExample.class)
                .putExtra(ModiPageExample.EXTRA_SERVER, server.url());
        // setup() runs create, start and resume. The page is connected to the "onResume" signal,
        // so resuming starts its loading.
        activity = Robolectric.buildActivity(ModiPageExample.class, intent).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the page's loader threads finish and runs what they post to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 × 10 ms = 10 s, then asserts, so a timeout fails with the condition
        // still unmet.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void resumeFetchesCachesListsAndBadgesTheNewsAndLoadsTheRecommendedIcons() throws Exception {
        // The page is the parent of the drawer layout in the layout that the example inflates.
        ModiPage page = (ModiPage) activity.findViewById(R.id.modipage_drawers).getParent();
        ListView list = (ListView) activity.findViewById(R.id.modipage_news);
        LinearLayout recommendations = (LinearLayout) activity.findViewById(R.id.modipage_recommendations);
        // Waits until there are three news rows and three recommendation icons and every icon has
        // finished loading.
        waitFor(() -> list.getCount() == 3 && recommendations.getChildCount() == 3
                && ((AsyncImageView) recommendations.getChildAt(0)).isLoaded()
                && ((AsyncImageView) recommendations.getChildAt(1)).isLoaded()
                && ((AsyncImageView) recommendations.getChildAt(2)).isLoaded());

        // The served file is read relative to the working directory. The cached news.json must
        // equal it with surrounding whitespace trimmed.
        String served = new String(Files.readAllBytes(
                new File("stubs/servers/newsfeed/files/news/mobile_android.json").toPath()), StandardCharsets.UTF_8);
        assertEquals(served.trim(), new String(Files.readAllBytes(
                new File(activity.getDir("modipage", Context.MODE_PRIVATE), "news.json").toPath()), StandardCharsets.UTF_8));
        // On this first fetch, the stored new-entry count and the badge on the container's second
        // child both read 3, one per entry in the list.
        assertEquals(3, activity.getSharedPreferences("modipage", 0).getInt("num_new_entry", 0));
        BadgeDrawable badge = (BadgeDrawable) ((ImageView) page.container.getChildAt(1)).getDrawable();
        assertEquals(3, badge.count);

        // Row 1 is built straight from the adapter, not from laid-out children. Its date shows as
        // month/day/year without zero padding.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("3/14/2024", ((TextView) row.findViewById(R.id.item_date)).getText().toString());
        assertEquals("Try a colour on your own photo", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // Clicking the row starts an ACTION_VIEW intent for the entry's link, which the shadow
        // activity records.
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://news.example/2024/try-on", opened.getDataString());
    }

    /**
     * Sends a down and an up 50 ms apart at the centre of the handle's bounds, then steps 60
     * frames of 16 ms each (about one second), calling computeScroll on each frame to move the
     * slide on.
     */
    static void tap(View layout, View handle) {
        long now = SystemClock.uptimeMillis();
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric draws no frames, so the drawer's slide is stepped as each frame would.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    @Test
    public void tappingTheHandlesOpensAndClosesTheDrawersAndTheHandlesFollowThem() {
        SmartDrawerLayout drawers = (SmartDrawerLayout) activity.findViewById(R.id.modipage_drawers);
        View leftHandle = activity.findViewById(R.id.modipage_container);
        View rightHandle = activity.findViewById(R.id.modipage_right_handle);
        View news = activity.findViewById(R.id.modipage_news);
        View recommendations = activity.findViewById(R.id.modipage_recommendations);
        final List<String> seen = new ArrayList<>();
        drawers.setSmartDrawerListener(new SmartDrawerLayout.SmartDrawerListener() {
            public void onDrawerStateChanged(int newState) {}
            public void onDrawerSlide(View drawerView, float slideOffset) {}
            public void onDrawerOpened(View drawerView) { seen.add("opened " + drawerView.getId()); }
            public void onDrawerClosed(View drawerView) { seen.add("closed " + drawerView.getId()); }
        });
        // Lets queued layout work settle before the first tap.
        shadowOf(Looper.getMainLooper()).idle();

        tap(drawers, leftHandle);
        assertTrue(drawers.isDrawerOpen(Gravity.LEFT));
        // With the left drawer open, the left handle's left edge meets the news panel's right
        // edge; once it closes, the handle returns to x 0.
        assertEquals(news.getRight(), leftHandle.getLeft());
        tap(drawers, leftHandle);
        assertFalse(drawers.isDrawerOpen(Gravity.LEFT));
        assertEquals(0, leftHandle.getLeft());

        tap(drawers, rightHandle);
        assertTrue(drawers.isDrawerOpen(Gravity.RIGHT));
        // With the right drawer open, the right handle's right edge meets the recommendations
        // panel's left edge; once it closes, it meets the layout's right edge.
        assertEquals(recommendations.getLeft(), rightHandle.getRight());
        tap(drawers, rightHandle);
        assertFalse(drawers.isDrawerOpen(Gravity.RIGHT));
        assertEquals(drawers.getWidth(), rightHandle.getRight());

        // The listener must see exactly these four events in this order, each named by its drawer
        // view's id.
        assertEquals("[opened " + R.id.modipage_news + ", closed " + R.id.modipage_news
                + ", opened " + R.id.modipage_recommendations + ", closed " + R.id.modipage_recommendations + "]",
                seen.toString());
    }
}
