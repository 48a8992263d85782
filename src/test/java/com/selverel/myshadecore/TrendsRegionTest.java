package com.selverel.myshadecore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.selverel.myshadecore.async.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The trends follow the region (a class of its own: the region is kept in static fields). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrendsRegionTest {

    @Test
    public void aRegionChangeListsTheNewRegionsTrends() throws Exception {
        MainActivity activity = TrendsTest.launchWithASavedPhoto();
        assertEquals(3, TrendsTest.openTrends(activity).getAdapter().getItemCount());

        // the phone's language changes: the activity takes the change and starts itself anew
        RuntimeEnvironment.setQualifiers("en-rGB");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        activity = Start.launch(restart);

        System.out.println("DBG progress " + activity.loadProgress + " preload " + activity.preLoadingView.getVisibility() + " store " + com.selverel.myshadecore.async.ProductLookup.trendStore.trends.size() + " welcome " + activity.welcomeView.getVisibility());
        assertEquals(LocaleManager.Region.UK, LocaleManager.region);
        RecyclerView list = TrendsTest.openTrends(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        TrendsTest.assertTrend(list, 0, "Honey glow: soft blonde for spring.");
        TrendsTest.assertTrend(list, 1, "Cherry bright: a bold red.");
        Bitmap shown = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.list_trend_image)).getDrawable()).getBitmap();
        assertEquals(centre(BitmapFactory.decodeStream(activity.getAssets().open("products/UK/trends/images/trend_1.jpg"))), centre(shown));
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
