package com.selverel.libs.modipage;

import android.view.View;

import greendroid.widget.AsyncImageView;

import com.selverel.utils.AppContext;

final class RecommendationClickListener implements View.OnClickListener
{
    final RecommendationBuilder builder;
    final AsyncImageView view;
    final String packageName;

    RecommendationClickListener(RecommendationBuilder builder, AsyncImageView view,
            String packageName)
    {
        this.builder = builder;
        this.view = view;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(View v)
    {
        // The store opens and the click is tracked only when view.isLoaded() holds, the same check
        // onSignal makes before calling reload().
        if (view.isLoaded())
        {
            AppContext.openAppStore(builder.loader.page.getContext(), packageName);
            ModiPage.trackRecommendationClick(packageName);
        }
    }
}
