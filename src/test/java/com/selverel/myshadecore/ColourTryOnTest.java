package com.selverel.myshadecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.selverel.myshadecore.async.BottomMenu;
import com.selverel.myshadecore.data.HairHistogramData;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.hair.base.HairHistogramEffect;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;
import com.selverel.myshadecore.widget.MaskPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** The colour try-on on a photo whose hair was painted (a class of its own: the consultation answers are cached in a static field). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColourTryOnTest {

    /** From the try-on screen: a camera photo, cropped, its hair painted by hand and tried on. */
    static void colouringScreen(MainActivity activity) throws Exception {
        PhotoJobsTest.cameraPhoto(activity);
        PhotoJobsTest.tap(activity.findViewById(R.id.virtualmakeover_cropview_next));
        PhotoJobsTest.awaitState(activity, MakeoverState.ADJUST_NEW_PHOTO);
        MaskPaintView maskView = activity.virtualMakeover.adjustView.maskView;
        int w = maskView.getMask().getWidth(), h = maskView.getMask().getHeight();
        PhotoJobsTest.pickSize(activity, R.id.virtualmakeover_adjustview_draw_mask_swatches, 2);
        PhotoJobsTest.stroke(maskView, w * 0.2f, w * 0.8f, h * 0.3f);
        PhotoJobsTest.tap(activity.findViewById(R.id.virtualmakeover_adjustview_tryon));
        assertEquals(MakeoverState.HAIR_COLORING, activity.virtualMakeover.curState);
    }

    /** Taps a category button, then the swatch at that category's start; returns the swatch. */
    static ProductSwatchMasterData pickFirstSwatch(MainActivity activity, BottomMenu.BottomMenuCategory category) {
        BottomMenu menu = activity.bottomMenu;
        PhotoJobsTest.tap(menu.categoryButtons.get(category.ordinal()));
        int position = menu.getCategoryOffset(category);
        PhotoJobsTest.tap(menu.swatchRecycler.findViewHolderForAdapterPosition(position).itemView);
        return menu.swatchAdapter.swatches.get(position);
    }

    @Test
    public void eachCategorysShadeColoursTheHairAndTheMakeoverComesBackAtTheNextStart() throws Exception {
        // An earlier session completed the consultation: my shades lead the swatch list.
        ConsultationAnswersTest.answeredEarlier();
        MainActivity activity = PhotoJobsTest.tryOnScreen();
        colouringScreen(activity);
        HairHistogramData photoHistogram = activity.virtualMakeover.getImageData().getHistogram();
        assertTrue(photoHistogram.totalPixels > 0);

        // The first of my shades is also the first blonde: both places show it selected.
        BottomMenu menu = activity.bottomMenu;
        ProductSwatchMasterData previous = null;
        Bitmap previousLookup = null;
        for (BottomMenu.BottomMenuCategory category : BottomMenu.BottomMenuCategory.values()) {
            ProductSwatchMasterData shade = pickFirstSwatch(activity, category);
            HairHistogramEffect effect = ReflectionHelpers.getField(activity.virtualMakeover, "hairColoring");
            assertSame(photoHistogram, ReflectionHelpers.getField(effect, "userHistogram"));
            assertSame(shade.swatchData.hairColor.histogram, ReflectionHelpers.getField(effect, "targetHistogram"));
            assertSame(effect.getFilterGroup(), activity.virtualMakeover.autoFitImageView.gpuImageView.getFilter());
            Bitmap lookup = ReflectionHelpers.getField(ReflectionHelpers.getField(effect, "intensityFilter"), "bitmap");
            if (category == BottomMenu.BottomMenuCategory.BLONDE) {
                assertEquals(previous.swatchData.gtin, shade.swatchData.gtin);
                assertEquals(Arrays.asList(0, menu.getCategoryOffset(category)), ReflectionHelpers.getField(menu.swatchAdapter, "selectedPositions"));
                assertTrue(lookup.sameAs(previousLookup));
            } else if (previous != null) {
                assertFalse(category.name(), lookup.sameAs(previousLookup));
            }
            previous = shade;
            previousLookup = lookup;
        }

        // The makeover was saved; the next start brings the photo and its mask back for colouring.
        File saved = activity.getDir("makeover_data", Context.MODE_PRIVATE);
        PhotoJobsTest.await(() -> new File(saved, "MakeoverMaskImage2.png").length() > 0);
        for (String name : new String[]{"MakeoverPreCropImage2.png", "MakeoverRefImage2.png", "MakeoverMaskImage2.png"}) {
            assertTrue(name, new File(saved, name).length() > 0);
        }
        activity.finish();
        MainActivity next = Start.launch();
        assertEquals(MakeoverState.HAIR_COLORING, next.virtualMakeover.curState);
        assertEquals(photoHistogram.totalPixels, next.virtualMakeover.getImageData().getHistogram().totalPixels);
    }
}
