/*
 * Base activity that initialises the JNI helper and LocaleManager at creation. On every resume it
 * rebuilds the default Locale from the device language and the LocaleManager country, and applies
 * it to the resources configuration.
 */
package com.selverel.myshadecore;

import android.content.res.Configuration;
import android.os.Bundle;

import com.selverel.libs.signal.LifecycleActivity;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.myshadecore.locale.LocaleManager;

import java.util.Locale;

public class LocaleActivity extends LifecycleActivity {
    JNIHelper jniHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jniHelper = JNIHelper.init(this);
        LocaleManager.init(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Upper-casing with Locale.US keeps the country code independent of the current locale's
        // casing rules.
        Locale locale = new Locale(Locale.getDefault().getLanguage(), LocaleManager.getInstance().country.get().toUpperCase(Locale.US));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

}
