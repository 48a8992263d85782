/*
 * Records user actions as Google Analytics screen and event hits and as Facebook app events. Every
 * track method funnels into sendEvent with mostly fixed strings. sendEvent sets screen name and
 * title on the shared Tracker, which it fetches from the application on each call, and sends an
 * event hit. trackScreen sends screen views and skips a repeat of the last screen it sent. The log
 * methods send Facebook events with one Bundle parameter through a static logger, so init must run
 * before any of them.
 */
package com.selverel.myshadecore.helper;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.selverel.libs.util.Preconditions;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductSwatchData;
import com.selverel.utils.AppContext;

/**
 * Sends app events to Google Analytics and Facebook.  The application must implement
 * {@link TrackerProvider}.
 */
public final class AnalyticsTracker {
    // Implemented by the application to supply the Google Analytics tracker.
    public interface TrackerProvider {
        /**
         * Called on every hit; getTracker fails its state check if this returns null.
         */
        Tracker getTracker();
    }

	/**
	 * Last screen sent by trackScreen. It starts empty, so the first non-empty screen is always
	 * sent; sendEvent never updates it.
	 */
	static String currentScreen = "";

    // Creates the Facebook event logger.
    public static void init(Context application) {
        // Assigns the static logger that every log method dereferences; calling one of them before
        // init throws NullPointerException.
        analytics = AppEventsLogger.newLogger(application);
    }

    // Get the current tracker from the application.
	private static Tracker getTracker() {
        // The tracker is looked up on every call rather than cached, so the application must
        // implement TrackerProvider before the first hit or this check fails.
        Preconditions.checkState(AppContext.getApplication() instanceof TrackerProvider,
                        "Application does not implement GATracker");

        TrackerProvider application = (TrackerProvider) AppContext.getApplication();
        Tracker tracker = application.getTracker();
        Preconditions.checkState(tracker != null, "Can't instantiate google analytics tracker");
        return tracker;
    }

	public static void startScreenView() {
		new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
	}

    public static void trackScreen(String screen) {
        // A repeated screen sends nothing: trackScreen("Try On") twice in a row produces one hit.
        if (currentScreen.equals(screen)) return;
        currentScreen = screen;

        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
        // Values set on the tracker carry onto later hits, so the title left by an earlier event
        // is cleared before this screen view.
        getTracker().set("&dt", null);

        // Add Screen Name.
	    getTracker().set("&cd", screen);

		getTracker().send(hitBuilder.build());

    }

    // 'Screen Name', 'Trial Type', 'Category', 'Action', 'Label'
    private static void sendEvent(String screen, String trial, String category, String action,
            String label) {

        // Send Event
        com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
        // Category, action and label belong to this hit only. Screen and title below are set on
        // the tracker itself and persist until overwritten.
        eventBuilder.set("&ec", category);
        eventBuilder.set("&ea", action);
        eventBuilder.set("&el", label);

        Tracker tracker = getTracker();
	    // The trial argument travels in the document-title field, next to the screen name.
	    tracker.set("&dt", trial);
	    tracker.set("&cd", screen);

        // Send tracker
        tracker.send(eventBuilder.build());
    }

    // First Time Use
    public static void trackWelcomeGetStarted() {
        // Each track method passes fixed screen, category and action strings; its arguments fill
        // only the trial or the label.
        sendEvent("First Time Use - Welcome", "Get Started Button", "MyShade Set Up", "Button", "Get Started");
    }

    public static void trackTermsAgreed() {
        sendEvent("First Time Use - Terms", "Agree and Continue - Success", "MyShade Set Up", "Button", "Agree - Success");
    }

    public static void trackTermsClosed() {
        sendEvent("First Time Use - Terms", "Close Terms", "MyShade Set Up", "Button", "Close - Terms of Use");
    }

    public static void trackTakePhoto() {
        sendEvent("First Time Use - Photo Prompt", "Take a Photo", "MyShade Set Up", "Button", "Take a Photo");
    }

    public static void trackTakeSelectPhoto(String about) {
        // The same argument serves as both trial type and label.
        sendEvent("First Time Use - Take/Select Photo", about, "MyShade Set Up", "Button", about);
    }

    public static void trackCropNext() {
        sendEvent("First Time Use - Crop Photo", "Crop Photo Next Button", "MyShade Set Up", "Button", "Crop Photo Next");
    }

    public static void trackHairSilhouette(String selectType, String selectLabel) {
        sendEvent("First Time Use - Hair Silhouette", selectType, "MyShade Set Up_Hair Silhouette", "Button", selectLabel);
    }

    // Try On
    public static void trackTryOn(String trialType, String trialAction) {
        sendEvent("Try On", trialType, "Try On", "Button", trialAction);
    }

    public static void trackTryShadeApplied(ProductSwatchData popularShade) {
        // The label is the shade's display name, so popularShade must not be null.
        sendEvent("Try On", "Try Shade on Photo", "Try On", "Shade Applied", popularShade.displayName);
    }

    public static void trackProductsGridView(String about, String action) {
        sendEvent("Try On: Products Available Grid/List View", about, "Try On", "Button", action);
    }

    private static String getShadeTitle(ProductMasterData product) {
        // Joins brand, shade number and shade name with spaces, e.g. brand "B", number "5", name
        // "Dark" gives "B 5 Dark". When the else branch runs, the name follows two spaces.
        String shadeTitle = product.brand;
        if (product.shadeNumber != "")
            shadeTitle = shadeTitle + " " + product.shadeNumber;
        else
            shadeTitle = shadeTitle + " ";
        shadeTitle = shadeTitle + " " + product.shadeName;
        return shadeTitle;
    }

    public static void trackProductDetail(ProductMasterData product) {
        String shadeTitle = getShadeTitle(product);

        sendEvent("Try On: Products Available Grid/List View", "Product Detail", "Product Detail View", "Button", shadeTitle);
    }

    public static void trackSeeReviews(String trialHint, String trialType, ProductMasterData product) {
        String shadeTitle = getShadeTitle(product);

        // Unlike most track methods, the caller chooses the action (trialType); the label is the
        // product's shade title.
        sendEvent("Try On: Product Detail", trialHint, "See Reviews",
                trialType, shadeTitle);
    }

    public static void trackProductTryOn(String trialHint, String trialType, String trialName) {
        sendEvent("Try On: Product Detail", trialHint, "Try On", trialType, trialName);
    }

    public static void trackProductTryOnDetail(String trialHint, String trialType, ProductMasterData product) {
        String shadeTitle = getShadeTitle(product);

        sendEvent("Try On: Product Detail", trialHint, "Try On", trialType, shadeTitle);
    }

    public static void trackBuyNow(String retailerName, String retailerUrl) {
        sendEvent("Buy Now - Retailer List", retailerName, "Buy Now", "Button", retailerUrl);
    }

    public static void trackConsultation(String locale, String brand) {
        // The trial combines both values, e.g. locale "en" and brand "X" give "en - X", while the
        // label is the brand alone.
        sendEvent("Consultation", locale + " - " + brand, "Consultation", "Button", brand);
    }

    public static void trackBarcodeScan(String screen, String code, String result) {
        // The scanned code becomes the event action and the caller's result string the label.
        sendEvent("Barcode Scan", screen, "Bar Code", code, result);
    }

    public static void trackBarcodeScanShade(String screen, String code, ProductMasterData shade) {
        // Only the shade name is sent here, not the full title built by getShadeTitle.
        sendEvent("Barcode Scan", screen, "Bar Code", code, shade.shadeName);
    }

    public static void trackProfile(String screen, String context, String save) {
        sendEvent("Profile", screen, "Profile", context, save);
    }

    public static void trackProfileProduct(String screen, String context, ProductMasterData savedProduct) {
        sendEvent("Profile", screen, "Profile", context, getShadeTitle(savedProduct));
    }

    public static void trackTrends(String screen, String trend) {
        sendEvent("Trends", screen, "Trends", "Button", trend);
    }

    public static void trackContactEvent(String screen, String action) {
        sendEvent("Call Clairol", screen, "Call Clairol", "Button", action);
    }

    public static void logScanOwnProduct(String code) {
        Bundle params = new Bundle();
        // The scanned code goes under the "GTIN" key of a Facebook event.
        params.putString("GTIN", code);
        analytics.logEvent("Scan Clairol Product", params);
    }

    public static void logScanCompetitorProduct(String code) {
        Bundle params = new Bundle();
        params.putString("GTIN", code);
        analytics.logEvent("Scan Competitor Product", params);
    }

    public static void logSavedLook(String hairStyle) {
        Bundle params = new Bundle();
        // The style name is stored under the "Product Family" key.
        params.putString("Product Family", hairStyle);
        analytics.logEvent("Saved Look", params);
    }

    public static void logSavedProduct(String code) {
        Bundle params = new Bundle();
        params.putString("GTIN", code);
        analytics.logEvent("Saved Product", params);
    }

    static AppEventsLogger analytics;
}
