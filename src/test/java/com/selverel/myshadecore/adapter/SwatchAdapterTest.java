/*
 * This builds a SwatchAdapter over three swatches backed by default swatch assets and shows it in
 * a horizontal RecyclerView laid out by hand. It then checks the selection bars. Setting selected
 * positions in code marks each given swatch without reporting to the listener. A tap on another
 * swatch reports only its position and leaves it as the single visible bar. The list is laid out
 * again after every change so that holders are rebound before their bars are read.
 */
package com.selverel.myshadecore.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.data.ProductSwatchData;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.utils.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwatchAdapterTest {

    /**
     * The list is measured and laid out at a fixed 300x100. Without a layout pass, RecyclerView
     * attaches no holders, so findViewHolderForAdapterPosition would find nothing.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 100);
    }

    static int barVisibility(RecyclerView list, int position) {
        // Casts the holder bound at that position and reads its bar. The position must be laid
        // out, or the holder is null.
        SwatchAdapter.SwatchViewHolder holder = (SwatchAdapter.SwatchViewHolder) list.findViewHolderForAdapterPosition(position);
        return holder.swatchBar.getVisibility();
    }

    @Test
    public void aTappedSwatchIsTheOnlySelectionAndIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        // The static application context and the US region are set up directly, because this test
        // never launches the app.
        AppContext.setApplication(app);
        LocaleManager.region = LocaleManager.Region.US;
        List<ProductSwatchMasterData> swatches = new ArrayList<>();
        for (String gtin : new String[]{"00070000000065", "00070000000089", "00070000000034"}) {
            ProductSwatchMasterData swatch = new ProductSwatchMasterData();
            swatch.swatchData = new ProductSwatchData();
            swatch.swatchData.gtin = gtin;
            swatch.swatchData.imagePath = AssetPaths.toAssetUri("products/default/swatches/swatch_" + gtin + ".png");
            swatches.add(swatch);
        }
        SwatchAdapter adapter = new SwatchAdapter(app);
        adapter.swatchSize = 80;
        adapter.setSwatches(swatches);
        final List<Integer> reported = new ArrayList<>();
        // Each reported position is appended, so the list records both which positions were
        // reported and how often.
        adapter.listener = reported::add;
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        layout(list);

        // The shade shown in two places (its category and "my shades") is marked in both, silently.
        adapter.setSelectedPositions(new ArrayList<>(Arrays.asList(0, 2)));
        layout(list);
        assertEquals(View.VISIBLE, barVisibility(list, 0));
        assertEquals(View.VISIBLE, barVisibility(list, 2));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(list);
        // There is exactly one report, for the tapped position 1; the earlier setSelectedPositions
        // call added none.
        assertEquals(Arrays.asList(1), reported);
        assertEquals(View.GONE, barVisibility(list, 0));
        assertEquals(View.VISIBLE, barVisibility(list, 1));
        assertEquals(View.GONE, barVisibility(list, 2));
    }
}
