package com.selverel.myshadecore.helper;

import android.graphics.Typeface;

import com.selverel.utils.AppContext;

import java.util.Locale;

public class FontLoader {
    /***************************** Properties *****************************/
    static final String TAG = FontLoader.class.getSimpleName();

    /**
     * Each typeface is loaded on first request and then cached; with no locking, concurrent first
     * calls may each load the asset.
     */
    private static Typeface bookFont;
    private static Typeface boldFont;
    private static Typeface demiFont;

    /***************************** Methods *****************************/

    /**
     * Returns the typeface for rendering bold type
     * @return The typeface for rendering bold type
     */
    public static Typeface getBoldFont() {
        if (boldFont == null) {
            Locale.getDefault().getLanguage();
            String fontName = "ITC - ITCAvantGardeStd-Bold.otf";
            // The path is relative to the app's assets.
            boldFont = loadAsset("libs/fonts/" + fontName);
        }
        return boldFont;
    }

	/**
	 * Returns the typeface for rendering book type
	 * @return The typeface for rendering book type
	 */
	public static Typeface getBookFont() {
        if (bookFont == null) {
            Locale.getDefault().getLanguage();
            String fontName = "ITC - ITCAvantGardeStd-Bk.otf";
            bookFont = loadAsset("libs/fonts/" + fontName);
        }
        return bookFont;
	}

    public static Typeface getDemiFont() {
        if (demiFont == null) {
            Locale.getDefault().getLanguage();
            String fontName = "ITC - ITCAvantGardeStd-Demi.otf";
            demiFont = loadAsset("libs/fonts/" + fontName);
        }
        return demiFont;
    }

    /**
     * Loads a typeface from the application assets
     * @param name The name of the typeface
     * @return The typeface if found, default typeface if not
     */
    private static Typeface loadAsset(String name) {
        // Callers get Typeface.DEFAULT instead of null, so a cached field stays non-null after a
        // load.
        Typeface result = Typeface.createFromAsset(AppContext.getAssets(), name);
        if (result == null) {
            result = Typeface.DEFAULT;
        }
        return result;
    }
}
