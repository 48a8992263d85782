/*
 * Base application class. When the class loads, it loads the opencv_java3 native library once. It
 * installs MultiDex while the base context is attached, and at creation it registers itself with
 * AppContext as a Google store build and starts Facebook app events. A single Google Analytics
 * tracker is created the first time one is requested.
 */
package com.selverel.myshadecore;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.utils.AppContext;

import greendroid.app.GDApplication;

public class BaseApplication extends GDApplication implements AnalyticsTracker.TrackerProvider {

    protected Tracker tracker;

    static {
        JNIHelper.smartLoadLibrary("opencv_java3");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run after super.attachBaseContext, so the base context exists before MultiDex
        // loads the secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppContext.setApplication(this);
        AppContext.getInstance().storeType = AppContext.StoreType.GOOGLE;

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    @Override
    public final synchronized Tracker getTracker() {
        // Because the method is synchronized, concurrent first calls create only one tracker, and
        // every later call returns that cached instance.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_id));

            // route uncaught exceptions through the new tracker
            tracker.enableExceptionReporting(true);
        }

        return tracker;
    }
}
