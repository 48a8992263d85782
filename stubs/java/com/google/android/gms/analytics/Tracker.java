// Stand-in for Google Analytics' Tracker (not served): keeps the fields set on it, writes each hit
// sent through it to the log instead of sending it, and can install the ExceptionReporter.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    final Context context;
    final String trackingId;
    private final Map<String, String> fields = new HashMap<>();
    private ExceptionReporter exceptionReporter;

    Tracker(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    public void set(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        Log.d("Analytics", trackingId + " " + hit);
    }

    public synchronized void enableExceptionReporting(boolean enable) {
        if (enable && exceptionReporter == null) {
            exceptionReporter = new ExceptionReporter(this, Thread.getDefaultUncaughtExceptionHandler(), context);
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        }
    }
}
