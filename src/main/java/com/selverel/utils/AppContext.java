/*
 * Holds the process-wide Application and Context in static fields that the other utilities read
 * through getContext(). It also opens a store listing for an app. setApplication must run before
 * any getter, or the getters throw. A lazily created instance carries storeType, which steers
 * openAppStore's choice of URI scheme.
 */
package com.selverel.utils;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import com.selverel.libs.util.ThreadUtil;

import java.util.Locale;

public final class AppContext {
    static boolean initialized = false;
    static AppContext instance = null;

    public static boolean isInitialized() {
        return initialized;
    }

    public static AppContext getInstance() {
        if(instance == null) {
            instance = new AppContext();
        }
        return instance;
    }


    ////////// STORE STUFF ///////////////
    public final static class StoreType {
        public static final int GOOGLE = 1;
        public static final int AMAZON = 2;
        public static final int SAMSUNG = 3;
        public static final int OTHER = 4;
        public static final int CUSTOM = 5;
        /**
         * Kept private; values() hands out a clone so callers cannot change the constants' order
         * or contents.
         */
        private static final int[] VALUES = {GOOGLE, AMAZON, SAMSUNG, OTHER, CUSTOM};

        public static int[] values() {
            return VALUES.clone();
        }

        protected StoreType() {
        }
    }
    public int storeType = 0;
    public static void openAppStore(Context context, String appNamespace)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getInstance();
        String installerPackageName = getContext().getPackageManager().getInstallerPackageName(getContext().getPackageName());
        // getInstallerPackageName returns null when no installer is recorded, which counts as not
        // Amazon.
        boolean isAmazonStore = installerPackageName != null && installerPackageName.toLowerCase(Locale.US).contains("amazon");

        String prefix = "market://details?id=";
        if(isAmazonStore || AppContext.getInstance().storeType == StoreType.AMAZON)
            prefix = "amzn://apps/android?p=";
        else if(AppContext.getInstance().storeType == StoreType.SAMSUNG){
            prefix = "samsungapps://ProductDetail/";
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(DeviceInfo.getSdkVersion() > 11)
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        intent.setData(Uri.parse(prefix + appNamespace));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent alternate = new Intent(android.content.Intent.ACTION_VIEW);
            alternate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            prefix = "market://details?id=";
            try{
                alternate.setData(Uri.parse(prefix + appNamespace));
                context.startActivity(alternate);

            } catch(ActivityNotFoundException e2){
                UiUtils.showToast("No app store found.");
            }
        }
    }


    /////////// CONTEXT STUFF ///////////////////
    public static Context context;
    public static Context getContext() {
        if (context == null)
            throw new RuntimeException("AppKeys setContext not set");
        return context;
    }
    public static AssetManager getAssets() {
        return getContext().getAssets();
    }

    public static Application application;
    public static void setApplication(Application app) {
        application = app;
        ThreadUtil.fixAsyncTask();

        // A context assigned earlier through the public field is kept rather than replaced.
        if (context == null)
        {
            context = application.getApplicationContext();
        }
    }
    public static Application getApplication() {
        if (application == null)
            throw new RuntimeException("must call setApplication first");
        return application;
    }


    public static boolean hasWriteStoragePermission() {
        return getContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
