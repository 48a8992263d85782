/*
 * Loads one product's reviews into a ReviewLoader on a background thread. It resets the loader's
 * list and sum, fetches and parses the first page, then either hands off to fetchRemainingPages or
 * posts NotifyListenerTask. Any exception also posts NotifyListenerTask, so the listener is still
 * called with whatever was parsed before the failure.
 */
package com.selverel.myshadecore.widget.product;

import com.selverel.libs.util.ThreadUtil;
import com.selverel.myshadecore.data.ProductMasterData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchReviewsTask implements Runnable {
    final ReviewLoader loader;
    final ProductMasterData product;

    public FetchReviewsTask(ReviewLoader reviewLoader, ProductMasterData product) {
        this.loader = reviewLoader;
        this.product = product;
    }

    public final void run() {
        // Resetting here makes each run replace the previous load's reviews and sum.
        loader.reviews = new ArrayList<>();
        loader.ratingSum = 0.0F;
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        String urlString = loader.baseUrl + product.gtin.replaceAll("^0+", "") + "&limit=" + loader.pageSize + loader.sortOrder.htmlString;
        urlString = loader.buildUrl(product);

        builder.url(urlString);
        try {
            // execute() blocks until the response arrives, so this task must not run on the UI
            // thread.
            String responseString = client.newCall(builder.build()).execute().body().string();
            JSONObject responseJSON = new JSONObject(responseString);
            int totalResults = responseJSON.getInt("TotalResults");
            JSONArray results = responseJSON.getJSONArray("Results");
            loader.parseReviews(results);

            // With pageSize 100, a TotalResults of 250 goes on to fetch more pages, while exactly
            // 100 stays with this single page.
            if (totalResults > loader.pageSize) {
                loader.fetchRemainingPages(product, totalResults);
                return;
            } else{
                ThreadUtil.runOnUiThread(new NotifyListenerTask(this));
            }
        } catch (Exception e) {
            ReviewLoader.class.getName();
            ThreadUtil.runOnUiThread(new NotifyListenerTask(this));
        }
    }
}
