package com.selverel.myshadecore;

import com.selverel.myshadecore.async.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** In the UK the app loads the UK catalog (a class of its own: the region is kept in static fields). */
@RunWith(RobolectricTestRunner.class)
public class UkStartTest {

    @Test
    @Config(qualifiers = "en-rGB")
    public void loadsTheUkCatalogInTheUk() {
        Start.launch();

        assertEquals(LocaleManager.Region.UK, LocaleManager.region);
        AppStartTest.assertCatalog(new int[]{3, 2, 2, 2}, "00500000000036", "8.03 Honey Blonde",
                "599999000028", "00500000000050", "00500000000111");
    }
}
