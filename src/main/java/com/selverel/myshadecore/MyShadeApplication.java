/*
 * Application subclass that creates the analytics tracker eagerly, right after base
 * initialisation.
 */
package com.selverel.myshadecore;

public class MyShadeApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        getTracker();
    }
}
