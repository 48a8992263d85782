/*
 * Under the en-GB qualifier, this launches with a saved photo and opens the trends list. It checks
 * that the list holds two trends with their texts and that the first row's picture matches the UK
 * folder's trend_1 image. It also checks that loading a UK trend picture the UK folder lacks gives
 * the default folder's image instead. Images are compared only by their centre pixel, so any
 * scaling that keeps the centre colour still passes.
 */
package com.selverel.myshadecore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.selverel.myshadecore.helper.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

/** In the UK the trends come from the UK folder (a class of its own: the region is kept in static fields). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UkTrendsTest {

    @Test
    @Config(qualifiers = "en-rGB")
    public void theUkTrendsShowTheirPicturesOrTheDefaultFolders() throws IOException {
        MainActivity activity = TrendsTest.launchWithASavedPhoto();
        RecyclerView list = TrendsTest.openTrends(activity);

        assertEquals(2, list.getAdapter().getItemCount());
        TrendsTest.assertTrend(list, 0, "Honey glow: soft blonde for spring.");
        TrendsTest.assertTrend(list, 1, "Cherry bright: a bold red.");
        Bitmap shown = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.list_trend_image)).getDrawable()).getBitmap();
        assertEquals(centre(asset(activity, "products/UK/trends/images/trend_1.jpg")), centre(shown));

        // a trend picture the UK folder lacks is taken from the default folder
        assertEquals(centre(asset(activity, "products/default/trends/images/trend_3.jpg")),
                centre(BitmapLoader.loadAdBitmap("asset://products/UK/trends/images/trend_3.jpg")));
    }

    /**
     * Decodes a bundled asset at the given path through the activity's asset manager, so it can be
     * compared with what the screen or the loader produced.
     */
    static Bitmap asset(MainActivity activity, String path) throws IOException {
        return BitmapFactory.decodeStream(activity.getAssets().open(path));
    }

    /**
     * Reads the single middle pixel, using integer division on each side. For example, a 200x100
     * bitmap is sampled at (100, 50), and a 201-wide one also at x 100.
     */
    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
