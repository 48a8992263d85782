/*
 * Stand-in for the device's OpenGL ES version under Robolectric: ActivityManager reports
 * OpenGL ES 2.0 (Robolectric reports none), so GPUImage accepts the device. Nothing else changes;
 * the drawing itself is the blank stand-in of ShadowRenderingGLSurfaceView.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package com.selverel.robolectric;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowGLES2ActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = new ConfigurationInfo(super.getDeviceConfigurationInfo());
        info.reqGlEsVersion = Math.max(info.reqGlEsVersion, 0x20000);
        return info;
    }
}
