/*
 * Runs off the main thread and, holding the page's cacheLock, reads the suggestion JSON from
 * suggestionUrl through the cache. When the text is non-empty, it posts a RecommendationBuilder to
 * the main thread.
 */
package com.selverel.libs.modipage;

import android.text.TextUtils;

import com.selverel.libs.util.ThreadUtil;

final class NewsLoader implements Runnable
{
    final ModiPage page;

    NewsLoader(ModiPage page)
    {
        this.page = page;
    }

    @Override
    public final void run()
    {
        synchronized (page.cacheLock)
        {
            String jsonStr = ModiPage.readCachedUrl(page.suggestionUrl);
            if (!TextUtils.isEmpty(jsonStr))
            {
                ThreadUtil.getMainHandler().post(new RecommendationBuilder(this, jsonStr));
            }
        }
    }
}
