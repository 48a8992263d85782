/*
 * Application subclass that passes itself to AppContext.setApplication once the framework's own
 * onCreate has run.
 */
package com.selverel.libs.facedetector.Application;

import android.app.Application;

import com.selverel.utils.AppContext;

public class MyApplication extends Application {
	
	public MyApplication(){
		super();
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        AppContext.setApplication(this);
    }
}
