/*
 * Holds the state and helpers for fetching a product's reviews from a paged JSON review service.
 * FetchReviewsTask resets reviews and ratingSum and requests the first page with buildUrl, and
 * parseReviews appends each review while adding its rating to the sum. Larger result sets continue
 * in fetchRemainingPages. Results reach listener on the UI thread through NotifyListenerTask or
 * DeliverReviewsTask, so listener must be set before a load starts.
 */
package com.selverel.myshadecore.widget.product;

import android.content.Context;

import com.selverel.libs.util.ThreadUtil;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.ProductReviewsController;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductReviewData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewLoader {
    public ReviewsCallback listener;
    List<ProductReviewData> reviews;
    /**
     * Passkey that buildUrl uses when the product's brand passes its brand check. Every other
     * product uses reviewPasskey.
     */
    final String vidalPasskey = "YOUR_BAZAARVOICE_PASSKEY";
    /**
     * The host comes from the reviews.url system property when set, and the product id is appended
     * right after the filter prefix.
     */
    final String baseUrl = System.getProperty("reviews.url", "https://api.bazaarvoice.com") + "/data/reviews.json?apiversion=5.4&filter=ProductId:";
    /**
     * Results per request. It is also the offset step between pages and the threshold for fetching
     * more.
     */
    final int pageSize = 100;
    /**
     * A sum over every parsed review; the listener gets it divided by the review count.
     */
    float ratingSum;
    String reviewPasskey;
    /**
     * buildUrl reads this at request time, so a change applies to later requests.
     */
    public ProductReviewsController.ReviewSortOrder sortOrder = ProductReviewsController.ReviewSortOrder.HIGHEST_RATING;

    public ReviewLoader(Context context) {
        reviewPasskey = context.getString(R.string.review_id_key);
    }

    public interface ReviewsCallback {
        void onReviewsLoaded(List<ProductReviewData> reviews, float averageRating);
    }

    final void fetchRemainingPages(ProductMasterData product, int totalResults) {
        int pageCount;
        // Page 0 was already fetched, and paging continues while pageSize * pageCount <
        // totalResults. So 301 results fetch pages 1, 2 and 3 at offsets 100, 200 and 300.
        for (pageCount = 1; pageSize * pageCount < totalResults; pageCount++) {
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            String urlString = baseUrl + product.gtin.replaceAll("^0+", "") + "&limit=" + pageSize
                    + "&offset=" + (pageSize * pageCount) + sortOrder.htmlString;
            // The offset is appended after the limit, sort fragment and passkey that buildUrl
            // produces.
            builder.url(buildUrl(product) + "&offset=" + pageCount * pageSize);
            try {
                // Pages are requested one after another on the calling thread. A failed page is
                // skipped, the loop moves on, and delivery still happens once after the loop.
                String responseString = client.newCall(builder.build()).execute().body().string();
                JSONObject responseObject = new JSONObject(responseString);
                parseReviews(responseObject.getJSONArray("Results") );
            } catch (Exception e) {
                ReviewLoader.class.getName();
            }
        }

        ThreadUtil.runOnUiThread(new DeliverReviewsTask(this));
    }

    /**
     * Appends to reviews, which must already exist. A missing required key throws and stops this
     * array partway through. Rating is added to ratingSum only when the review is added.
     */
    public final void parseReviews(JSONArray results) throws JSONException {
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = results.getJSONObject(i);
            ProductReviewData data = new ProductReviewData();
            data.mainRating = object.getDouble("Rating");
            data.title = object.getString("Title");
            data.userName = object.getString("UserNickname");
            String rawDate = object.getString("SubmissionTime");
            // SubmissionTime is cut at T and split on dashes, so a YYYY-MM-DD prefix becomes
            // MM/DD/YYYY. Fewer than three parts throws ArrayIndexOutOfBoundsException, which is
            // not a JSONException.
            String[] splitDate = rawDate.split("T")[0].split("-");
            data.date = splitDate[1] + "/" + splitDate[2] + "/" + splitDate[0];
            data.comment = object.getString("ReviewText");
            // org.json getString returns a JSON null as the text null, so such reviews get an
            // empty comment.
            if (data.comment.equals("null")) {
                data.comment = "";
            }
            // ContextDataValues and its shade, gray and texture entries are optional. Each entry
            // that is present must be an object holding a Value string.
            if (object.has("ContextDataValues")) {
                JSONObject contextData = object.getJSONObject("ContextDataValues");
                if (contextData.has("shade")) {
                    JSONObject shade = contextData.getJSONObject("shade");
                    data.startingColor = shade.getString("Value");
                }
                if (contextData.has("gray")) {
                    JSONObject gray = contextData.getJSONObject("gray");
                    data.grays = gray.getString("Value");
                }
                if (contextData.has("texture")) {
                    JSONObject texture = contextData.getJSONObject("texture");
                    data.hairTexture = texture.getString("Value");
                }

            }

            // Secondary ratings are optional too. Fields for absent ones keep whatever
            // ProductReviewData starts with.
            if (object.has("SecondaryRatings")) {
                JSONObject secondaryRatings = object.getJSONObject("SecondaryRatings");
                if (secondaryRatings.has("Value")) {
                    JSONObject value = secondaryRatings.getJSONObject("Value");
                    data.valueRating = value.getDouble("Value");
                }
                if (secondaryRatings.has("Quality")) {
                    JSONObject quality = secondaryRatings.getJSONObject("Quality");
                    data.qualityRating = quality.getDouble("Value");
                }
            }
            ratingSum += data.mainRating;
            reviews.add(data);
        }
    }

    public final String buildUrl(ProductMasterData product) {
        String productID = product.reviewId;
        // An empty reviewId falls back to the gtin, and either id goes into the URL unchanged.
        if (productID.isEmpty()) {
            productID = product.gtin;
        }
        String urlString;
        // Both branches build the same URL and differ only in the passkey. Id 42 gives baseUrl +
        // 42 + &limit=100 + the sort fragment + &passkey= + the chosen key.
        if (product.brand.toLowerCase().contains("vidal")) {
            urlString = baseUrl + productID + "&limit=" + pageSize + sortOrder.htmlString;
            urlString += "&passkey=" + vidalPasskey;
        } else {
            urlString = baseUrl + productID + "&limit=" + pageSize + sortOrder.htmlString;
            urlString += "&passkey=" + reviewPasskey;
        }
        return urlString;
    }
}
