package com.selverel.myshadecore;

import android.content.Intent;
import android.content.res.Resources;

import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.widget.trends.TrendsLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A locale change on a US phone switches the app to the UK (a class of its own: the region is static). */
@RunWith(RobolectricTestRunner.class)
public class RegionChangeTest {

    @Test
    public void switchingThePhoneToEnGbRestartsTheAppInTheUk() {
        ActivityController<? extends MainActivity> controller =
                Robolectric.buildActivity(com.selverel.clairol.myshade.MainActivity.class).setup();
        MainActivity activity = Start.settle(controller.get());
        assertEquals(LocaleManager.Region.US, LocaleManager.region);

        // The phone's part: the new configuration to the activity (it handles locale changes
        // itself), and the broadcast to the receivers.
        RuntimeEnvironment.setQualifiers("en-rGB");
        controller.configurationChange(Resources.getSystem().getConfiguration());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(LocaleManager.Region.UK, LocaleManager.region);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();
        // The finished activity's loading dots stop with it.
        int tick = activity.loadingView.loadingImage.drawable.tick;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(tick, activity.loadingView.loadingImage.drawable.tick);

        MainActivity restarted = Start.settle(Robolectric.buildActivity(
                com.selverel.clairol.myshade.MainActivity.class, restart).setup().get());
        assertEquals(LocaleManager.Region.UK, LocaleManager.region);
        assertEquals(Locale.UK, Locale.getDefault());
        AppStartTest.assertCatalog(new int[]{3, 2, 2, 2}, "00500000000036", "8.03 Honey Blonde",
                "599999000028", "00500000000050", "00500000000111");
        // the trends list is the UK's, not the US list the restarted activity began with
        assertEquals(2, ((TrendsLayout) restarted.trendsContainer.getChildAt(0)).adapter.getItemCount());
        restarted.onSearchQueryChanged("00500000000036");
        assertEquals(ScreenType.PRE_WEB, restarted.currentScreen);
    }
}
