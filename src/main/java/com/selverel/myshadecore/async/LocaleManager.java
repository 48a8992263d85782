/*
 * Holds app-wide locale state: the Region resolved from a locale string in resources and the Brand
 * from a brand string in resources. It also keeps the Activity and Locale captured at startup, and
 * the region saved from the previous launch. initialize must run first; it fills these statics and
 * persists the current region name in shared preferences for the next run. applyLocale pushes the
 * captured Locale back into a context's resources.
 */
package com.selverel.myshadecore.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.selverel.myshadecore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class LocaleManager {

  public enum Brand {
    CLAIROL("clairol"),
    WELLA("wella");

    public String brandString;

    Brand(String string) {
      this.brandString = string;
    }
  }

  /**
   * Each region lists the locale strings that map to it plus a folder name; US and OTHER share the
   * same folder, and OTHER matches no locale string.
   */
  public enum Region {
    US(new String[]{"en_US"}, "default"),
    CANADA(new String[]{"en_CA"}, "CA"),
    CANADA_FRENCH(new String[]{"fr_CA"}, "CA_FR"),
    AUSTRALIA(new String[]{"en_AU"}, "AUS"),
    NEW_ZEALAND(new String[]{"en_NZ"}, "NZ"),
    UK(new String[]{"en_GB"}, "UK"),
    ARGENTINA(new String[]{"es_AR"}, "AR"),
    OTHER(new String[]{}, "default");

    ArrayList<String> localeList;
    public String localeFolder;

    Region(String[] localeArr, String localeFolderString) {
      localeList = new ArrayList<String>(Arrays.asList(localeArr));
      localeFolder = localeFolderString;
    }
  }

  public static Region region;
  public static Region previousRegion;
  public static Brand brand;
  public static Activity currentActivity;

  static Locale currentLocale;
  public static String localeRepresentation;

  /**
   * Replaces the context's configuration with a fresh one whose only set field is currentLocale,
   * so initialize must have set currentLocale first.
   */
  public static void applyLocale(Context actContext) {
    Configuration config = new Configuration();
    config.locale = currentLocale;
    Resources resources = actContext.getResources();
    resources.updateConfiguration(config, resources.getDisplayMetrics());
  }

  /**
   * Resolves the region and brand from the activity's resources and stores
   * the current region as the previous one for the next start.
   */
  public static void initialize(Activity activity) {
    currentActivity = activity;
    currentLocale = currentActivity.getResources()
        .getConfiguration().locale;

    localeRepresentation = currentActivity.getResources().getString(R.string
          .locale_representation);
    LocaleManager.region = LocaleManager.regionForLocale
          (localeRepresentation);

    SharedPreferences data_settings = activity.getSharedPreferences
        (activity.getString(R.string.shared_preference_data), 0);
    String string_prev_region = null;
    String string_current_region = LocaleManager.region.name();
    // A missing key gives null, which makes valueOf throw, as does an unknown name; both leave
    // previousRegion null, as on a first launch.
    try {
      string_prev_region = data_settings.getString("prev_locale_key",
            null);
      previousRegion = LocaleManager.Region.valueOf(string_prev_region);
    } catch (Exception e) {
      previousRegion = null;
    }
    // Written after the read, so previousRegion reflects the prior launch while the stored value
    // becomes this launch's region.
    SharedPreferences.Editor value_editor = data_settings.edit();
    value_editor.putString("prev_locale_key",string_current_region);
    value_editor.commit();

    String brand_localize_string = currentActivity.getString(R.string.brand_localization);
    LocaleManager.Brand brandWrapper =
          LocaleManager.Brand.CLAIROL;
    // Case-insensitive match on brandString; with no match the brand stays the first Brand
    // constant.
    for (LocaleManager.Brand brand : LocaleManager.Brand.values()) {
      if (brand.brandString.equalsIgnoreCase(brand_localize_string)) {
        brandWrapper = brand;
        break;
      }
    }
    brand = brandWrapper;
  }

  public static Region regionForLocale(String localeString) {
    for (Region r : Region.values()) {
      if (r.localeList.contains(localeString.toString())) {
        return r;
      }
    }
    // Assume region is "other"
    return Region.OTHER;
  }

  /**
   * Equal regions match, and the two Canadian regions count as one in either order; (CANADA,
   * CANADA_FRENCH) is true, (US, OTHER) is false although both use the default folder.
   */
  public static boolean isSameRegion(Region base, Region compared) {

    if (base == compared) {
      return true;
    }
    if ((base == Region.CANADA) && (compared == Region.CANADA_FRENCH)) {
      return true;
    }
    if ((base == Region.CANADA_FRENCH) && (compared == Region.CANADA)) {
      return true;
    }
    return false;
  }

  /**
   * Reapplies the captured locale to currentActivity as a side effect before checking the region.
   */
  public static boolean isNotCanada() {
    LocaleManager.applyLocale(currentActivity);

    if ((LocaleManager.region == LocaleManager.Region.CANADA_FRENCH) ||
          (LocaleManager.region == LocaleManager.Region.CANADA)) {
      return false;
    } else {
      return true;
    }
  }
}
