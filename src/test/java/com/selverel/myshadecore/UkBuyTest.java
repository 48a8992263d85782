/*
 * Under the en-GB qualifier, this drives the try-on from a selected shade to Buy now. It checks
 * that the buy gateway screen appears before any web page, and that tapping the gateway's second
 * choice moves to the web screen, hides the gateway and loads that choice's address.
 */
package com.selverel.myshadecore;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.selverel.myshadecore.ProductPanelTest.productDetail;
import static com.selverel.myshadecore.ProductPanelTest.tap;
import static com.selverel.myshadecore.ProductPanelTest.withShadeSelected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the UK, Buy opens the buy gateway first (a class of its own: the region is kept in static fields). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class UkBuyTest {

    @Test
    public void buyNowOpensTheGatewayWhoseLinksLoadTheirPages() {
        // The ProductPanelTest helpers select shade 0 and return the detail view of product 0, and
        // that view holds the Buy now button tapped here.
        MainActivity activity = withShadeSelected(0);
        tap(productDetail(activity, 0).findViewById(R.id.product_info_buy_now));

        // PRE_WEB marks the gateway step that comes before the WEB screen, and the gateway view
        // must be visible at this point.
        assertEquals(ScreenType.PRE_WEB, activity.currentScreen);
        assertTrue(activity.buyGatewayView.isShown());
        tap(activity.findViewById(R.id.buy_gateway_choice2));
        assertEquals(ScreenType.WEB, activity.currentScreen);
        assertEquals(View.GONE, activity.buyGatewayView.getVisibility());
        assertEquals("https://shop2.example/", shadowOf(activity.webView.getWebView()).getLastLoadedUrl());
    }
}
