/*
 * Keeps the app's country and language codes as a lazily built singleton. Construction fills a
 * country-to-languages table and reads the default locale. An unknown country is replaced by the
 * saved preference or by the UK, and the chosen country is then saved. getInstance creates the
 * instance on demand, init replaces it with one that holds a listener, and reset drops it so it is
 * rebuilt.
 */
package com.selverel.myshadecore.locale;

import android.content.Context;
import android.content.SharedPreferences;

import com.selverel.utils.AppContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class LocaleManager { //really just tracks country and language
	public static final String TAG = LocaleManager.class.getSimpleName();
	/**
	 * Created by getInstance, replaced by init and cleared by reset.
	 */
	static LocaleManager instance;
	Listener listener;

	/**
	 * Static, so it is refilled on every construction. put overwrites the same keys, so entries
	 * never duplicate.
	 */
	static final HashMap<String, String[]> languagesByCountry = new HashMap<String, String[]>();

    /**
     * Every code here is also a key in languagesByCountry.
     */
    public static final String[] COUNTRY_CODES = {
            "LB", "SA", "AE", "GB", "ZA", "MA"
    };

	public AtomicReference<String> country = new AtomicReference<String>();
	AtomicReference<String> language = new AtomicReference<String>();

	private LocaleManager(){this(null);}
	private LocaleManager(Listener listener){
		this.listener = listener;

		languagesByCountry.put("SA", new String[]{"ar", "en"}); // Saudi Arabia
		languagesByCountry.put("AE", new String[]{"ar", "en"}); // United Arab Emirates
		languagesByCountry.put("LB", new String[]{"ar", "en"}); // Lebanon

		languagesByCountry.put("MA", new String[]{"ar"}); // Morocco
		languagesByCountry.put("GB", new String[]{"en"}); // United Kingdom
		languagesByCountry.put("NL", new String[]{"nl"}); // Netherland
		languagesByCountry.put("ZA", new String[]{"en"}); // South Africa
		languagesByCountry.put("PL", new String[]{"pl"}); // Poland
		languagesByCountry.put("SE", new String[]{"sv"}); // Sweden
		languagesByCountry.put("DE", new String[]{"de"}); // Germany
		languagesByCountry.put("AT", new String[]{"de"}); // Austria
		languagesByCountry.put("IT", new String[]{"it"}); // Italy
		languagesByCountry.put("AU", new String[]{"en"}); // Australia
		languagesByCountry.put("ES", new String[]{"es"}); // Spain
		languagesByCountry.put("BE", new String[]{"nl", "fr"}); // Belgium
		languagesByCountry.put("PT", new String[]{"pt"}); // Portugal
		languagesByCountry.put("CA", new String[]{"en", "fr"}); // Canada
		languagesByCountry.put("RU", new String[]{"ru"}); // Russia
		languagesByCountry.put("PH", new String[]{"en"}); // Philippines
		languagesByCountry.put("NZ", new String[]{"en"}); // New Zealand
		languagesByCountry.put("ID", new String[]{"in"}); // Indonesia - uses the legacy code "in" for Indonesian
		languagesByCountry.put("IN", new String[]{"en"}); // India
		languagesByCountry.put("TR", new String[]{"tr"}); // Turkey

		// get language

		language.set(Locale.getDefault().getLanguage());

		// A default locale such as fr_LU yields country BE, while the language stays fr.
		country.set(Locale.getDefault().getCountry().equals("LU")/** Luxembourg is treated as Belgium **/?"BE":Locale.getDefault().getCountry());


		// unsupported country: fall back to the saved one, else the UK
		if(!languagesByCountry.keySet().contains(country.get())) {
			SharedPreferences prefs = AppContext.getContext().getSharedPreferences("LOCATION_PREF", Context.MODE_PRIVATE);
			String savedCountry = prefs.getString("LOCATION_COUNTRY", null);

			country.set((savedCountry==null?Locale.UK.getCountry():savedCountry));

		}

		// Written on every construction, so the country chosen now becomes the fallback for the
		// next rebuild.
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("LOCATION_PREF", Context.MODE_PRIVATE);
		prefs.edit().putString("LOCATION_COUNTRY", country.get()).apply();
	}

	public static synchronized LocaleManager getInstance(){
		if(instance==null) instance = new LocaleManager();
		return instance;
	}
	/**
	 * Always builds a new instance, even if one exists. getInstance alone creates one with a null
	 * listener.
	 */
	public static void init(Listener listener){
		instance = new LocaleManager(listener);
	}
	/**
	 * A later getInstance rereads the locale and preferences, and any listener set by init is not
	 * carried over.
	 */
	public static void reset(){
		instance = null;
	}
	/**
	 * Has no methods. It is only stored by the constructor.
	 */
	public static interface Listener {}
}
