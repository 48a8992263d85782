/*
 * Maps each store type, minus one, to the feed ModiPage.getNewsUrl picks: 1 Amazon, 2 Samsung, 0
 * otherwise; absent constants are skipped via NoSuchFieldError.
 */
package com.selverel.libs.modipage;

import com.selverel.utils.AppContext;

final class StoreMap
{
    static final int[] storeIndices = new int[AppContext.StoreType.values().length];
    static
    {
        try
        {
            storeIndices[AppContext.StoreType.AMAZON - 1] = 1;
        }
        catch (NoSuchFieldError e)
        {
            ;
        }
        try
        {
            storeIndices[AppContext.StoreType.SAMSUNG - 1] = 2;
        }
        catch (NoSuchFieldError e)
        {
            ;
        }
    }
}
