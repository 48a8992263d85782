/*
 * Robolectric tests that launch the main activity as a returning user and drive it with touches
 * that go through its window. They check that the advice tab's dialog offers a call or only e-mail
 * depending on the New York time, and that the profile footer opens its pages in the activity's
 * web view. They also check that Back returns to the profile, and they test the call-centre hours
 * directly. Before each test a static Calendar mock is opened, and it is closed after each. The
 * Robolectric clock only moves forward, so the times set within one test must rise.
 */
package com.selverel.myshadecore;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.myshadecore.async.BottomMenu.BottomMenuTab;
import com.selverel.myshadecore.async.ContactDialogController;
import com.selverel.myshadecore.dialog.CallEmailDialog;
import com.selverel.myshadecore.widget.WebViewWithLoading;
import com.selverel.myshadecore.widget.profile.ProfileView.FooterMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockMakers;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact on the advice tab by the call centre's hours, and the web pages of the profile footer. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * On a phone, Calendar.getInstance reads the phone's clock; under Robolectric java.util reads
     * the host's, so it is bound here to Robolectric's clock (SystemClock.setCurrentTimeMillis).
     */
    MockedStatic<Calendar> phoneClock;

    /**
     * Every static method of Calendar keeps running its real code, because of CALLS_REAL_METHODS.
     * Stubbing a static method needs the inline mock maker.
     */
    @Before
    public void bindCalendarToThePhoneClock() {
        phoneClock = Mockito.mockStatic(Calendar.class,
                Mockito.withSettings().mockMaker(MockMakers.INLINE).defaultAnswer(Mockito.CALLS_REAL_METHODS));
        // Only the TimeZone overload is stubbed, so code that asks for a calendar in a given zone
        // sees Robolectric's clock.
        phoneClock.when(() -> Calendar.getInstance(Mockito.any(TimeZone.class))).thenAnswer(call -> {
            // A fresh calendar is built on each call, so a caller that changes its fields cannot
            // affect another caller.
            Calendar calendar = new GregorianCalendar((TimeZone) call.getArgument(0));
            calendar.setTimeInMillis(ShadowSystem.currentTimeMillis());
            return calendar;
        });
    }

    /**
     * Closing the mock is required after each test; if it stays registered, the next test's
     * mockStatic of Calendar on the same thread fails.
     */
    @After
    public void unbind() {
        phoneClock.close();
    }

    /** Sets the phone's clock to a time in New York (the clock only moves forward). */
    static void setNewYorkTime(String localDateTime) {
        // The local time has no zone, so New York's rules, daylight saving included, turn it into
        // an instant. The assertion fails if Robolectric refuses to move the clock back, so in the
        // first test 2030-01-09T10:00 must come before 2030-01-12T10:00.
        assertTrue(SystemClock.setCurrentTimeMillis(LocalDateTime.parse(localDateTime)
                .atZone(ZoneId.of("America/New_York")).toInstant().toEpochMilli()));
    }

    /**
     * A returning user (permissions granted, tutorial seen today) who left a coloured photo: the
     * app starts on it, with its tabs.
     */
    static ActivityController<? extends MainActivity> launchReturningUser() {
        Context app = RuntimeEnvironment.getApplication();
        TabsTest.savedMakeover();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();
        // commit writes synchronously before the activity is built, so the stored tutorial time of
        // now is already there when the app starts.
        app.getSharedPreferences(app.getString(R.string.shared_preference_data), 0).edit()
                .putLong("my_shade_tutorial_time_key", System.currentTimeMillis()).commit();
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views can be tapped.
        ActivityController<? extends MainActivity> controller =
                Robolectric.buildActivity(com.selverel.clairol.myshade.MainActivity.class).setup();
        Start.settle(controller.get());
        return controller;
    }

    @Test
    public void adviceTabCallsOrMailsByTheCallCentreHoursAndTheProfileOpensThePages() {
        MainActivity activity = launchReturningUser().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        // The tab button is picked by the enum's ordinal, so the order of tabButtons must follow
        // BottomMenuTab.
        View advice = activity.bottomMenu.tabButtons.get(BottomMenuTab.ADVICE.ordinal());
        CallEmailDialog dialog = activity.adviceController.dialog;
        // 10:00 on a Wednesday lies inside the weekday hours of 8:30 to 20:30.
        setNewYorkTime("2030-01-09T10:00"); // a Wednesday morning: open, call or e-mail
        tap(advice);
        assertEquals(View.VISIBLE, dialog.bothContainer.getVisibility());
        assertEquals(activity.getString(R.string.call_email_main_messsage_store_open), dialog.mainMessage.getText().toString());
        tap(dialog.findViewById(R.id.save_share_close));
        assertFalse(dialog.isShowing());
        // Closing the dialog does not leave the advice tab selected; the selection is back on
        // try-on.
        assertEquals(BottomMenuTab.TRY_ON, activity.bottomMenu.selectedTab);
        tap(advice);
        tap(dialog.findViewById(R.id.call_email_both_call_button));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in, rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.call_email_phone_number), dial.getDataString());
        assertEquals(BottomMenuTab.TRY_ON, activity.bottomMenu.selectedTab);

        tap(activity.bottomMenu.tabButtons.get(BottomMenuTab.PROFILE.ordinal()));
        // The footer entries are found by their tag, the FooterMenuItem value.
        tap(activity.profileView.findViewWithTag(FooterMenuItem.PRIVACY_POLICY));
        assertPage(activity, "https://brand.example/privacy-policy");
        // The clock moves forward from the Wednesday to the Saturday, so this call succeeds.
        setNewYorkTime("2030-01-12T10:00"); // Saturday: closed, e-mail only
        tap(advice);
        assertEquals(View.VISIBLE, dialog.onlyEmailContainer.getVisibility());
        assertEquals(activity.getString(R.string.call_email_main_messsage_store_closed), dialog.mainMessage.getText().toString());
        tap(dialog.findViewById(R.id.call_email_only_email_button));
        assertPage(activity, "http://support.brand.example");
        // Back leaves the web screen for the profile, so the next footer item can be found and
        // tapped.
        activity.onBackPressed();
        tap(activity.profileView.findViewWithTag(FooterMenuItem.COOKIE_POLICY));
        assertPage(activity, "https://brand.example/cookie-policy");
        activity.onBackPressed();
        tap(activity.profileView.findViewWithTag(FooterMenuItem.TERMS_OF_USE));
        // The terms of use open inside a dialog with its own web view, so the URL is read from
        // that dialog and not from the activity's web screen.
        WebViewWithLoading terms = ShadowDialog.getLatestDialog().findViewById(R.id.terms_of_use_web_content);
        assertEquals("https://brand.example/terms-use", shadowOf(terms.getWebView()).getLastLoadedUrl());
    }

    /** On a phone each page the web view loads joins its history, the blank page left behind too. */
    @Test
    public void backFromTheSecondPageReturnsToTheProfile() {
        MainActivity activity = launchReturningUser().get();
        ShadowWebView web = shadowOf(activity.webView.getWebView());
        tap(activity.bottomMenu.tabButtons.get(BottomMenuTab.PROFILE.ordinal()));
        tap(activity.profileView.findViewWithTag(FooterMenuItem.PRIVACY_POLICY));
        // The shadow web view keeps no history of its own, so each load is pushed into it here.
        // The last push leaves three entries: the privacy page, the blank page and the cookie
        // page.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        activity.onBackPressed();
        web.pushEntryToHistory(web.getLastLoadedUrl());
        tap(activity.profileView.findViewWithTag(FooterMenuItem.COOKIE_POLICY));
        web.pushEntryToHistory(web.getLastLoadedUrl());
        assertPage(activity, "https://brand.example/cookie-policy");
        activity.onBackPressed();
        // Back returns to the profile although the web history still holds earlier pages.
        assertEquals(ScreenType.PROFILE, activity.currentScreen);
    }

    /** Open hours in New York: 8:30 to 20:30, Friday 9:00 to 18:59, Saturday closed. */
    @Test
    public void callCentreHoursAreTheCallCentresOwn() {
        // The rows run in time order because the clock only moves forward. They pair each bound
        // with the minute on its other side, for example 20:30 open and 20:31 closed.
        String[][] cases = {
                {"2030-01-06T12:00", "true"}, // Sunday
                {"2030-01-09T08:29", "false"}, {"2030-01-09T08:30", "true"},
                {"2030-01-09T20:30", "true"}, {"2030-01-09T20:31", "false"},
                {"2030-01-11T08:59", "false"}, {"2030-01-11T09:00", "true"}, // Friday
                {"2030-01-11T18:59", "true"}, {"2030-01-11T19:00", "false"},
                {"2030-01-12T12:00", "false"}, // Saturday
        };
        for (String[] c : cases) {
            setNewYorkTime(c[0]);
            // The time string is the assertion's message, so a failure names the case that broke.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), ContactDialogController.isCallCenterOpen());
        }
    }

    static void assertPage(MainActivity activity, String url) {
        assertEquals(ScreenType.WEB, activity.currentScreen);
        assertEquals(url, shadowOf(activity.webView.getWebView()).getLastLoadedUrl());
    }

    /** A finger's tap at the middle of the view, through its window, a moment after the last one. */
    static void tap(View view) {
        // The main looper first runs 500 ms ahead and executes what became due, so taps are at
        // least half a second apart.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // These are window coordinates: a 80x40 view at (100, 200) is hit at (140, 220).
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go to the root view, so the hierarchy hit-tests them and the view on top at
        // that point receives the touch. Both events share the down time t, and the up comes 50 ms
        // later.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // This runs the click handlers and any work the tap posted.
        ShadowLooper.idleMainLooper();
    }
}
