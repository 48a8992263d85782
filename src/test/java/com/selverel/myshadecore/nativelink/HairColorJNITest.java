/*
 * This exercises the native histogram, mask-region and lookup-bitmap calls on an 8x4 red photo.
 * Its three pixels at (1,1), (2,1) and (2,2) carry mask alpha 0xff, 0x80 and 0x10. The histogram
 * call counts all three, including the weakest alpha. The lookup test builds a rank bitmap from
 * the grey histogram and a target bitmap from the colour histograms, then reads both back through
 * rank and level.
 */
package com.selverel.myshadecore.nativelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairColorJNITest {
    private final int[] r = new int[256], g = new int[256], b = new int[256], c = new int[256];
    private final int[] mean = new int[3];
    private Bitmap mask;
    private int total;

    /** A red photo with three hair pixels under an ALPHA_8 mask, as ImageData passes them. */
    @Before
    public void maskThreeHairPixels() {
        Bitmap photo = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 10, 10));
        photo.setPixel(1, 1, Color.rgb(40, 40, 40));
        photo.setPixel(2, 1, Color.rgb(40, 40, 40));
        photo.setPixel(2, 2, Color.rgb(100, 60, 50)); // grey 0.33*100 + 0.34*60 + 0.33*50 = 70
        mask = Bitmap.createBitmap(8, 4, Bitmap.Config.ALPHA_8);
        mask.setPixel(1, 1, 0xff000000);
        mask.setPixel(2, 1, 0x80000000);
        mask.setPixel(2, 2, 0x10000000);
        total = HairColorJNI.jniCreateHistogramFromImage(mask, photo, r, g, b, c, mean);
    }

    @Test
    public void histogramsMeanAndRegionCoverOnlyTheMaskedPixels() {
        assertEquals(3, total);
        // The means are rounded: red (40+40+100)/3 = 60, green (40+40+60)/3 = 46.7 gives 47, and
        // blue (40+40+50)/3 = 43.3 gives 43.
        assertArrayEquals(new int[] {60, 47, 43}, mean);
        assertEquals(2, r[40]);
        assertEquals(1, r[100]);
        assertEquals(0, r[200]);
        assertEquals(1, b[50]);
        // The grey histogram holds the two pixels of grey 40 and the one pixel of grey 70.
        assertEquals(2, c[40]);
        assertEquals(1, c[70]);
        int[] region = new int[4];
        HairColorJNI.jniGetHairMaskRegion(mask, region);
        // The masked pixels span x 1..2 and y 1..2. So {1, 1, 3, 3} fits a left, top, right,
        // bottom order with exclusive right and bottom edges.
        assertArrayEquals(new int[] {1, 1, 3, 3}, region);
    }

    /** Walks IntensityMaskFilter's lookup chain: matched to its own histograms, hair keeps its colours. */
    @Test
    public void lookupsMapEachGreyLevelThroughItsRankToTheTargetColour() {
        Bitmap user = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
        HairColorJNI.jniProcessUserHistogramToBitmap(user, c, total);
        Bitmap target = Bitmap.createBitmap(256, 2, Bitmap.Config.ARGB_8888);
        HairColorJNI.jniProcessTargetColorHistogramToBitmap(target, r, g, b, c, total);
        assertEquals(341, rank(user, 40)); // middle of the lower two thirds of 0..1023
        // Grey 70 ranks 852, which lies in the upper third of the 0..1023 range.
        assertEquals(852, rank(user, 70));
        assertEquals(40, level(target, 341));
        assertEquals(70, level(target, 852));
        assertEquals(40, level(target, 0));
        assertEquals(70, level(target, 1023));
        // Row 1 of the target holds a colour for each grey level: level 40 maps to the (40,40,40)
        // hair and level 70 to the (100,60,50) one.
        assertEquals(Color.rgb(40, 40, 40), target.getPixel(40, 1));
        assertEquals(Color.rgb(100, 60, 50), target.getPixel(70, 1));
    }

    private static int rank(Bitmap user, int grey) {
        int p = user.getPixel(grey, 0);
        // A rank is spread over two channels: red holds the low byte and green the high part. For
        // example, red 85 and green 1 give 341; the result is capped at 1023.
        return Math.min(1023, Color.red(p) + 256 * Color.green(p));
    }

    private static int level(Bitmap target, int rank) {
        // Four ranks share one pixel, one per channel in R, G, B, A order. For example, rank 341
        // reads pixel 85, channel 1, which is green.
        int p = target.getPixel(rank / 4, 0);
        return new int[] {Color.red(p), Color.green(p), Color.blue(p), Color.alpha(p)}[rank % 4];
    }
}
