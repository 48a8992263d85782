package com.selverel.libs.modipage;

import android.os.Bundle;
import android.view.View;

import com.selverel.libs.signal.LifecycleActivity;
import com.selverel.libs.widget.R;
import com.selverel.utils.AppContext;

/**
 * Example host of ModiPage (not part of the app): a LifecycleActivity that lays the page over its
 * window and points it at the news server given in the "server" extra, e.g. the stand-in
 * newsfeed.NewsFeedServer. The page refreshes on every "onResume" signal.
 */
public class ModiPageExample extends LifecycleActivity {

    public static final String EXTRA_SERVER = "server";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppContext.setApplication(getApplication());
        super.onCreate(savedInstanceState);
        String server = getIntent().getStringExtra(EXTRA_SERVER);
        ModiPage page = (ModiPage) View.inflate(this, R.layout.modipage_example, null);
        page.setNewsHost(server);
        page.setSuggestionURL(server + "/recommendations.json");
        setContentView(page, page.getDefaultLayoutParams());
        SmartDrawerLayout drawers = (SmartDrawerLayout) findViewById(R.id.modipage_drawers);
        drawers.setLeftHandle(findViewById(R.id.modipage_container));
        drawers.setRightHandle(findViewById(R.id.modipage_right_handle));
        signals.connect("onResume", page);
    }
}
