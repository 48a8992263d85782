/*
 * Runs on the main thread, where it is posted by NewsLoader since it changes views, and turns the
 * recommendation JSON array into three tappable icons in the page's recommendationsView. It picks
 * entries with ModiPage.pickWeightedIndices and clears the old icons. It then adds one
 * AsyncImageView per pick, sized and padded from the page, with a RecommendationClickListener
 * holding the package name.
 */
package com.selverel.libs.modipage;

import android.widget.ImageView;
import android.widget.LinearLayout;

import greendroid.widget.AsyncImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecommendationBuilder implements Runnable
{
    final NewsLoader loader;
    final String json;

    RecommendationBuilder(NewsLoader loader, String jsonStr)
    {
        this.loader = loader;
        this.json = jsonStr;
    }

    @Override
    public final void run()
    {
        try
        {
            JSONArray jsonArray = new JSONArray(json);
            int[] indices = ModiPage.pickWeightedIndices(jsonArray);
            // Old icons are cleared only after parsing and picking succeed, so a malformed array
            // keeps the previous icons; a missing package or iconURL key later stops the loop with
            // the icons added so far kept.
            loader.page.recommendationsView.removeAllViews();
            for (int i = 0; i < 3; ++i)
            {
                JSONObject jsonRecommendation = jsonArray.getJSONObject(indices[i]);
                String packageName = jsonRecommendation.getString("package");
                String iconLink = jsonRecommendation.getString("iconURL");
                AsyncImageView icon = new AsyncImageView(loader.page.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        loader.page.recommendationSize, loader.page.recommendationSize);
                icon.setLayoutParams(params);
                icon.setPadding(loader.page.recommendationPadding, loader.page.recommendationPadding,
                        loader.page.recommendationPadding, loader.page.recommendationPadding);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                icon.setUrl(iconLink);
                icon.setOnClickListener(new RecommendationClickListener(this, icon, packageName));
                loader.page.recommendationsView.addView(icon);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
