/*
 * Starts the app through Start.launch and checks the first screen: the pre-loading view is gone,
 * the welcome view shows, the region is the US, and ProductLookup's catalog is loaded. The
 * assertCatalog helper reads ProductLookup's static state only, so it relies on launch having
 * finished loading first. It checks three things: the swatch count per shade category, a swatch's
 * display name found by gtin, and the ordered gtins of the products offered for a competitor's
 * UPC.
 */
package com.selverel.myshadecore;

import android.view.View;

import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.catalog.SwatchProductIndex.ShadeCategory;
import com.selverel.myshadecore.data.ProductCompetitorData;
import com.selverel.myshadecore.data.ProductMasterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from the manifest and loads the catalog of its region from the assets. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnTheWelcomeScreenWithTheCatalogLoaded() {
        MainActivity activity = Start.launch();

        // GONE here means loading had already ended when launch returned, so the asserts that
        // follow read a filled catalog.
        assertEquals(View.GONE, activity.preLoadingView.getVisibility());
        assertTrue(activity.welcomeView.isShown());
        assertEquals(LocaleManager.Region.US, LocaleManager.region);
        // Two shades in each of the four categories; the competitor UPC 099999000016 must yield
        // exactly these three gtins, in this order.
        assertCatalog(new int[]{2, 2, 2, 2}, "00070000000027", "7A Medium Ash Blonde",
                "099999000016", "00070000000010", "00070000000096");
    }

    /** Shades per category (blonde, brown, black, red), a swatch by gtin, a competitor's alternatives. */
    static void assertCatalog(int[] counts, String gtin, String shadeName, String competitorUpc, String... alternatives) {
        ShadeCategory[] categories = {ShadeCategory.BLONDE, ShadeCategory.BROWN, ShadeCategory.BLACK, ShadeCategory.RED};
        for (int i = 0; i < categories.length; i++) {
            // The category name is the failure message, so a wrong count names its category;
            // counts[i] must follow the order of this array.
            assertEquals(categories[i].name(), counts[i], ProductLookup.getSwatchMasterData(categories[i]).size());
        }
        assertEquals(shadeName, ProductLookup.getSwatchForGtin(gtin).displayName);

        ProductCompetitorData competitor = ProductLookup.repository.findByCompetitorUpc(competitorUpc);
        List<String> gtins = new ArrayList<>();
        // Alternatives are looked up by the competitor's primaryGTIN, not by its UPC.
        for (ProductMasterData product : ProductLookup.getAlternativeMasters(competitor.primaryGTIN)) {
            gtins.add(product.gtin);
        }
        // A list comparison, so both the order and the number of alternatives must match.
        assertEquals(Arrays.asList(alternatives), gtins);
    }
}
