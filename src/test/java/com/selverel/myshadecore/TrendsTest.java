package com.selverel.myshadecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.myshadecore.async.BottomMenu.BottomMenuTab;
import com.selverel.myshadecore.widget.trends.TrendsLayout;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The trends tab lists the region's trends; trying one selects its shade on the try-on screen. */
@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

    @Test
    public void tryingATrendSelectsItsShade() {
        MainActivity activity = launchWithASavedPhoto();
        RecyclerView list = openTrends(activity);

        assertTrend(list, 0, "Golden summer: warm blonde with a soft shine.");
        assertTrend(list, 1, "Copper crush: a bright red for autumn.");

        GPUImageFilter photoFilter = activity.virtualMakeover.autoFitImageView.gpuImageView.getFilter();
        tap(list.getChildAt(1).findViewById(R.id.list_trend_button));

        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        assertEquals(BottomMenuTab.TRY_ON, activity.bottomMenu.selectedTab);
        assertEquals("00070000000072", activity.getSelectedSwatch().swatchData.gtin);
        // the shade's colouring now filters the photo
        assertNotSame(photoFilter, activity.virtualMakeover.autoFitImageView.gpuImageView.getFilter());
    }

    /**
     * Starts the app with the photo and hair mask a previous session left in its makeover folder
     * (the app restores them to the try-on screen, where the bottom tabs show).
     */
    static MainActivity launchWithASavedPhoto() {
        File dir = RuntimeEnvironment.getApplication().getDir("makeover_data", Context.MODE_PRIVATE);
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(120, 80, 50));
        Bitmap mask = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        write(photo, new File(dir, "MakeoverRefImage2.png"));
        write(mask, new File(dir, "MakeoverMaskImage2.png"));
        return Start.launch();
    }

    static void write(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The trends tab from the try-on screen; returns its list. */
    static RecyclerView openTrends(MainActivity activity) {
        tap(activity.bottomMenu.tabButtons.get(BottomMenuTab.TRENDS.ordinal()));
        assertTrue(activity.trendsContainer.isShown());
        return ((TrendsLayout) activity.trendsContainer.getChildAt(0)).recyclerView;
    }

    /** A finger's tap in the middle of the view. */
    static void tap(View view) {
        assertTrue(view.isShown());
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The row shows its description and its picture. */
    static void assertTrend(RecyclerView list, int position, String description) {
        View row = list.getChildAt(position);
        assertEquals(description, ((TextView) row.findViewById(R.id.list_trend_desc)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_trend_image)).getDrawable()).getBitmap());
    }
}
