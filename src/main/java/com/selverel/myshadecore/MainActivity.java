/*
 * Runs the app as one activity that swaps full-screen views: onStart builds the makeover, profile,
 * consultation, barcode scanner, web, buy-gateway, trends, welcome and tutorial views once, and
 * showScreen hides them all before showing the requested one. Navigation lives in two pairs of
 * fields, currentScreen/previousScreen and botNavFeature/previousBotNavFeature, which back
 * handling and the many listener callbacks read and update. Load progress is added in steps posted
 * to the UI thread. A makeover restored from saved state is parked in pending fields until
 * progress reaches 100, and updateFullyResumed then applies it. Sharing raises sharePending, asks
 * the makeover for bitmaps, and getShareBitmap blocks until that flag drops before stamping a
 * watermark.
 */
package com.selverel.myshadecore;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.libs.util.ViewUtils;
import com.selverel.myshadecore.adapter.ConsultationAdapter;
import com.selverel.myshadecore.adapter.TrendAdapter;
import com.selverel.myshadecore.async.AsyncPermissionCheck;
import com.selverel.myshadecore.async.BottomMenu;
import com.selverel.myshadecore.async.ConsultationAnswers;
import com.selverel.myshadecore.async.ContactDialogController;
import com.selverel.myshadecore.async.DeviceConfig;
import com.selverel.myshadecore.async.Dimens;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.async.SlidingPanelController;
import com.selverel.myshadecore.async.ViewSnapshotStack;
import com.selverel.myshadecore.barcode.MyShadeBarcodeFraming;
import com.selverel.myshadecore.barcode.MyShadeBarcodeUIOverlay;
import com.selverel.myshadecore.barcode.MyShadeDecoratedBarcodeScanner;
import com.selverel.myshadecore.barcode.ScannerOverlayListener;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.data.MakeoverSaveData;
import com.selverel.myshadecore.data.MakeoverSaveDataLite;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.dialog.CallEmailDialog;
import com.selverel.myshadecore.dialog.MyShadeGenericDialog;
import com.selverel.myshadecore.dialog.SaveShareDialog;
import com.selverel.myshadecore.dialog.TermsOfUseDialog;
import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.helper.ImageSharer;
import com.selverel.myshadecore.callback.Callback;
import com.selverel.myshadecore.layout.HairAdjustClickListener;
import com.selverel.myshadecore.layout.ShareClickListener;
import com.selverel.myshadecore.layout.MakeoverClickListener;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout;
import com.selverel.myshadecore.locale.LocaleChangeReceiver;
import com.selverel.myshadecore.swatch.SwatchLoadingListener;
import com.selverel.myshadecore.widget.AdjustView;
import com.selverel.myshadecore.widget.AutoFitGPUImageView;
import com.selverel.myshadecore.widget.CropView;
import com.selverel.myshadecore.widget.ImageFlashView;
import com.selverel.myshadecore.widget.LoadingView;
import com.selverel.myshadecore.widget.MyShadePreLoadingView;
import com.selverel.myshadecore.widget.MyShadeTextView;
import com.selverel.myshadecore.widget.MyShadeWelcomeView;
import com.selverel.myshadecore.widget.SlidingUpPanelLayout;
import com.selverel.myshadecore.widget.WebViewWithLoading;
import com.selverel.myshadecore.widget.consultation.ConsultationView;
import com.selverel.myshadecore.widget.consultation.GoldenProgressBar;
import com.selverel.myshadecore.widget.consultation.LastShadeClickListener;
import com.selverel.myshadecore.widget.consultation.HairColorClickListener;
import com.selverel.myshadecore.widget.product.BuyGatewayLayout;
import com.selverel.myshadecore.widget.product.SlidingProductLayout;
import com.selverel.myshadecore.widget.profile.ProfileView;
import com.selverel.myshadecore.widget.trends.TrendsLayout;
import com.selverel.myshadecore.widget.tutorial.TutorialView;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of every child view and controller, so each one reports to
 * this activity and the activity decides which screen or tab follows.
 */
public class MainActivity extends LocaleActivity
    implements MyShadeDecoratedBarcodeScanner.ScanListener,
        ImageSharer.ShareBitmapProvider,
        com.selverel.myshadecore.locale.LocaleManager.Listener,
        BottomMenu.BottomMenuListener,
        SlidingPanelController.SlidingPanelListener,
        ContactDialogController.ContactActions,
        VirtualMakeoverLayout.VirtualMakeoverListener,
        MyShadeWelcomeView.WelcomeListener,
        ConsultationView.ConsultationListener,
        BuyGatewayLayout.BuyGatewayDelegate,
        AdjustView.ConsultationListener,
        ProfileView.ProfileListener,
        TrendsLayout.TrendSelectionListener
{
    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bundle keys for the saved instance state. Each constant's name() is the key, so renaming a
     * constant changes the key that onSaveInstanceState writes and onRestoreInstanceState reads.
     */
    public enum StateKey {
        PREV_FEATURE,
        CUR_FEATURE,
        BOT_NAV_FEATURE,
        BOT_NAV_PREV_FEATURE,
        WEB_STRING,
        VM_DATA,
        VM_CUR_FEATURE,
        PROFILE_REQUEST_PHOTO,
        PREV_LOCALE_GROUP,
    }

    // screen navigation state
    ScreenType currentScreen = ScreenType.WELCOME;
    /**
     * previousScreen is the target of most back navigation. showScreen updates it on every switch
     * except when leaving PRE_WEB, so the screen before the buy gateway is remembered.
     */
    ScreenType previousScreen = currentScreen;

    // bottom navigation items
    BottomMenu.BottomMenuTab botNavFeature = BottomMenu.BottomMenuTab.TRY_ON;
    /**
     * previousBotNavFeature is the tab reselected when the advice dialog closes, when a call is
     * started, and when leaving a web page opened from advice.
     */
    BottomMenu.BottomMenuTab previousBotNavFeature = botNavFeature;

    // permissions requests
    boolean permissionsRequested = false;
    // held so that the screenshot observer is not garbage collected while watching
    ScreenshotObserver screenshotObserver;

    // loading state
    boolean initialized = false;
    /**
     * Summed from the addLoadProgress steps on the UI thread. Restoring a saved makeover and
     * reloading shades in updateFullyResumed wait until this reaches 100.
     */
    int loadProgress = 0;

    // screen references
    protected VirtualMakeoverLayout virtualMakeover;
    WebViewWithLoading webView;
    ProfileView profileView;
    protected FrameLayout trendsContainer;
    MyShadeWelcomeView welcomeView;
    protected TutorialView tutorialView;

    // bottom menu
    protected BottomMenu bottomMenu;
    LoadingView loadingView;

    // sliding panel
    SlidingUpPanelLayout slidingPanel;
    protected SlidingPanelController slidingPanelController;

    // bottom menu content
    ConsultationView consultationView;
    MyShadeDecoratedBarcodeScanner barcodeScanner;
    BuyGatewayLayout buyGatewayView;
    ContactDialogController adviceController;
    Callback trendsCallback;

    String currentUrl;

    MyShadePreLoadingView preLoadingView;

    /**
     * Set when onRestoreInstanceState runs before onCreate has marked the activity created.
     */
    boolean restorePending;
    /**
     * Set when onResume runs before onCreate has marked the activity created. Scanner and
     * event-logger handling are skipped in that case.
     */
    boolean resumePending;
    /**
     * Becomes true at the end of onCreate. Resume, pause, save and restore all check it before
     * touching views.
     */
    boolean created;
    /**
     * Registered in onCreate for system locale changes and unregistered in onDestroy.
     */
    BroadcastReceiver localeReceiver;
    /**
     * One save/share dialog is reused. Each use enables its options again and replaces its
     * listener, so the dialog takes the last listener assigned.
     */
    SaveShareDialog dialog;
    ImageSharer dialogHelper;
    /**
     * True from onShareRequested until the requested shade bitmaps arrive. getShareBitmap spins
     * while it is set.
     */
    boolean sharePending;
    /**
     * Image that getShareBitmap copies and watermarks. It is set directly by
     * onBannerImageSelected.
     */
    Bitmap shareBitmap;
    /**
     * Read from saved state and copied into profileView.profileImageDirty by updateFullyResumed,
     * so a pending profile-photo request survives recreation.
     */
    boolean profileRequestPhoto = false;
    /**
     * Makeover state saved by onSaveInstanceState, held until updateFullyResumed can apply it.
     */
    VirtualMakeoverLayout.MakeoverState pendingMakeoverState;
    /**
     * Parsed makeover data from the saved bundle. It stays non-null until updateFullyResumed
     * restores it after loading completes, and is then cleared so the restore runs only once.
     */
    MakeoverSaveDataLite pendingSaveData;
    MyShadeGenericDialog swatchHelper;

    /**
     * Builds the content view and shows the pre-loading overlay only on a fresh start. It sets the
     * static contexts that consultation data and answers use, applies the locale and registers the
     * locale receiver. Screen and tab state start at WELCOME and TRY_ON. Most of the views are
     * wired later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstState) {
        // call the super constructor
        super.onCreate(savedInstState);
        // Called right after super.onCreate, before any view exists.
        RequestCodes.saveOnPause(signals);

        created = false;
        restorePending = false;
        resumePending = false;
        // set the main view
        setContentView(R.layout.activity_main);

        // create the pre loading view and bring it to the front
        // width and height are handled in layout
        preLoadingView = (MyShadePreLoadingView)findViewById(R.id.layout_main_pre_loading);
        // Brought to the front so it covers all other screens until loading ends.
        preLoadingView.bringToFront();
        preLoadingView.setListener(new PreLoadingListener(this));

        // Static context hand-offs. They must run before any consultation data is read.
        ConsultationUserData.setContext(this);

        // set the application context in the consultation answers
        ConsultationAnswers.appContext = this;

        // set up the locale
        LocaleManager.applyLocale(this);
        LocaleManager.initialize(this);

        // initially show the loading view
        if(savedInstState != null) {
            // On recreation the overlay starts hidden. onRestoreInstanceState shows it again if
            // loading has not reached 100.
            preLoadingView.setVisibility(View.GONE);
        }
        else {
            preLoadingView.setVisibility(View.VISIBLE);
        }
        // Resets navigation so a recreated activity starts from the welcome screen and the try-on
        // tab until saved state is restored.
        currentScreen = ScreenType.WELCOME;
        previousScreen = currentScreen;
        botNavFeature = BottomMenu.BottomMenuTab.TRY_ON;
        previousBotNavFeature = botNavFeature;

        // The receiver handles ACTION_LOCALE_CHANGED broadcasts. The onDestroy null check pairs
        // with this registration.
        localeReceiver = new LocaleChangeReceiver();
        this.registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        com.selverel.myshadecore.locale.LocaleManager.init(this);

        // Flag set last, so the lifecycle callbacks that check it see a fully built activity.
        created = true;

        // constants
        String screenshotsLoc = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_PICTURES + File.separator + "Screenshots";

        // Analytics is initialised here, and the first screen view starts timing before any screen
        // is shown.
        AnalyticsTracker.init(this);
        AnalyticsTracker.startScreenView();
    }

    /**
     * onStart runs on every return to the foreground, but the initialized flag limits the heavy
     * view wiring to the first call for this activity instance.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(!initialized) {
            // set the default value for fit image
            double scale = (double) 320 / DeviceInfo.getDefaultDpi();
            // Rounds 320/dpi down to a power of two via the truncated base-2 log. With 160 dpi the
            // scale is 2, log2 is 1, so the result is 2. With 120 dpi the scale is about 2.67,
            // log2 is about 1.42, truncated to 1, giving 2. With 480 dpi the scale is about 0.67,
            // log2 is about -0.58, truncated to 0, giving 1.
            double res = Math.pow(2, (int) (Math.log(scale) / Math.log(2)));
            AssetPaths.defaultValue = (int)res;

            // Static dimensions are filled before any view that reads Dimens is set up.
            Dimens.isPhone = getResources().getBoolean(R.bool.isPhone);
            int statusBarHeight = 0;
            // Looks up the platform status bar height by resource name. If the resource is missing
            // the height stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            Dimens.statusBarHeight = statusBarHeight;
            Dimens.bottomMenuContentHeight = (int)getResources().getDimension(R.dimen.bottom_menu_content_height);
            Dimens.bottomMenuNavigationHeight = (int)getResources().getDimension(R.dimen.bottom_menu_navigation_menu_height);
            Dimens.bottomMenuShrunkenHeight = (int)getResources().getDimension(R.dimen.bottom_menu_menu_shrunken_height);
            Dimens.bottomMenuDeltaHeight = (int)getResources().getDimension(R.dimen.bottom_menu_delta_height);
            // Only the part of the bottom menu content above the delta shows. For example, content
            // 300 and delta 100 give 200 visible pixels.
            Dimens.bottomMenuVisibleHeight = (Dimens.bottomMenuContentHeight - Dimens.bottomMenuDeltaHeight);
            // The panel may grow up to the screen minus the status bar and the visible menu. For a
            // 1920-pixel screen with a 60-pixel status bar and 200 visible, that is 1660.
            Dimens.slidingPanelMaxHeight = DeviceInfo.getScreenHeight() - statusBarHeight - Dimens.bottomMenuVisibleHeight;

            // setup the virtual makeover
            virtualMakeover = (VirtualMakeoverLayout)findViewById(R.id.layout_virtualmakeover);
            // The makeover layout is configured here field by field: buttons, image view, adjust
            // and crop views, and the upload frame are looked up after its layout is inflated into
            // it.
            VirtualMakeoverLayout makeover = virtualMakeover;
            makeover.showsNavigationButtons = true;
            makeover.hideAdjustButton = true;
            int uploadTextWidth = (int)makeover.getResources().getDimension(R.dimen.upload_text_content_width);
            int uploadTextSize = (int)makeover.getResources().getDimension(R.dimen.upload_text_size);
            int uploadButtonSize = (int)makeover.getResources().getDimension(R.dimen.upload_button_size);
            int backButtonPadding = (int)makeover.getResources().getDimension(R.dimen.virtualmakeover_back_button_padding);
            TypedValue lineSpacingValue = new TypedValue();
            makeover.getContext().getResources().getValue(R.dimen.generic_text_line_spacing, lineSpacingValue, true);
            float lineSpacing = lineSpacingValue.getFloat();
            // Inflating into the makeover must come before every findViewById below. The lookups
            // return null until then.
            LayoutInflater.from(makeover.getContext()).inflate(R.layout.layout_virtualmakeover, makeover);

            makeover.backButton = (MyShadeUIButton)makeover.findViewById(R.id.virtualmakeover_button_back);
            makeover.backButton.setupButtonForSize(MyShadeUIButton.ButtonSize.REGULAR);
            Drawable backDrawable = ContextCompat.getDrawable(makeover.getContext(), R.drawable.go_back_button);
            makeover.backButton.setDrawables(backDrawable, backDrawable);
            RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)makeover.backButton.getLayoutParams();
            backParams.setMargins(backButtonPadding, backButtonPadding, 0, 0);
            makeover.backButton.setLayoutParams(backParams);
            // Back and save/share share one padding value. The back button sits at top-left with
            // that margin.
            makeover.backButton.setOnClickListener(new HairAdjustClickListener(makeover));

            makeover.saveShareButton = (MyShadeUIButton)makeover.findViewById(R.id.virtualmakeover_button_save_share);
            makeover.saveShareButton.setupButtonForSize(MyShadeUIButton.ButtonSize.REGULAR);
            Drawable saveShareDrawable = ContextCompat.getDrawable(makeover.getContext(), R.drawable.button_save_share);
            makeover.saveShareButton.setDrawables(saveShareDrawable, saveShareDrawable);
            RelativeLayout.LayoutParams saveShareParams = (RelativeLayout.LayoutParams)makeover.saveShareButton.getLayoutParams();
            // The bottom margin adds the bottom menu content height, so the button floats above
            // the menu. For example, content 300 and padding 20 give 320.
            saveShareParams.setMargins(0, 0, backButtonPadding, Dimens.bottomMenuContentHeight + backButtonPadding);
            makeover.saveShareButton.setLayoutParams(saveShareParams);
            makeover.saveShareButton.setOnClickListener(new ShareClickListener(makeover));

            makeover.autoFitImageView = (AutoFitGPUImageView)makeover.findViewById(R.id.virtualmakeover_gpuimage);
            ((RelativeLayout.LayoutParams)makeover.autoFitImageView.getLayoutParams()).setMargins(0, 0, 0, Dimens.bottomMenuVisibleHeight);
            // The image view's bottom margin above keeps the picture clear of the visible part of
            // the bottom menu.
            DeviceInfo.getScreenHeight();

            makeover.adjustView = (AdjustView)makeover.findViewById(R.id.virtualmakeover_adjustview);
            makeover.adjustView.setOnAdjustmentActionListener(makeover);
            // Both mode colours use alpha 128 of 255, so they draw half-transparent over the
            // photo.
            makeover.defaultMode = Color.argb(128, 90, 0, 150);
            makeover.extraMode = Color.argb(128, 128, 245, 37);

            makeover.cropView = (CropView)makeover.findViewById(R.id.virtualmakeover_crop_image_view);
            makeover.cropView.setCropViewListener(makeover);
            // Crop starts hidden. The makeover state transitions decide when it appears.
            makeover.cropView.setVisibility(View.GONE);

            makeover.uploadLayout = (FrameLayout)makeover.findViewById(R.id.virtualmakeover_upload_frame);
            MyShadeTextView uploadText = (MyShadeTextView)makeover.findViewById(R.id.virtualmakeover_upload_text);
            uploadText.getLayoutParams().width = uploadTextWidth;
            uploadText.setTextColor(Color.WHITE);
            uploadText.setLineSpacing(0.0f, lineSpacing);
            uploadText.setTypeface(FontLoader.getBookFont());
            uploadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, uploadTextSize);
            uploadText.setText(makeover.getResources().getString(R.string.virtualmakeover_upload_text));
            // Bottom padding of three quarters of the button size leaves room for the button under
            // the text. A 120-pixel button gives 90.
            uploadText.setPadding(0, 0, 0, uploadButtonSize * 3 / 4);

            MyShadeUIButton uploadButton = (MyShadeUIButton)makeover.findViewById(R.id.virtualmakeover_upload_button);
            uploadButton.setupButtonForSize(MyShadeUIButton.ButtonSize.REGULAR);
            Drawable uploadDrawable = ContextCompat.getDrawable(makeover.getContext(), R.drawable.upload_button_camera);
            uploadButton.setDrawables(uploadDrawable, uploadDrawable);
            uploadButton.setButtonSize(uploadButtonSize, uploadButtonSize);
            uploadButton.setOnClickListener(new MakeoverClickListener(makeover));
            // Starts in the photo upload state. The restore check below may move on from it.
            makeover.transitionTo(VirtualMakeoverLayout.MakeoverState.UPLOAD_PHOTO, VirtualMakeoverLayout.MakeoverState.UPLOAD_PHOTO);

            // restore a previously saved makeover if its mask is still on disk
            MakeoverSaveData savedMakeover = new MakeoverSaveData(makeover);
            new File(makeover.getContext().getDir(savedMakeover.dirPrefix, Context.MODE_PRIVATE).getPath(), savedMakeover.refImage).getAbsolutePath();
            // A saved makeover counts as present only when its mask bitmap loads from the private
            // directory. Otherwise the layout stays in UPLOAD_PHOTO.
            if(BitmapUtils.loadBitmap(new File(makeover.getContext().getDir(savedMakeover.dirPrefix, Context.MODE_PRIVATE), savedMakeover.maskImage)) != null) {
                VirtualMakeoverLayout.MakeoverState restoredState = VirtualMakeoverLayout.MakeoverState.HAIR_COLORING;
                makeover.restoreMakeover(savedMakeover, LocaleManager.region);
                makeover.transitionTo(restoredState, makeover.getCurState());
                // The restoring flag makes the end of onStart open the makeover screen instead of
                // the welcome screen.
                makeover.restoring = true;
            }

            // The sharing helper is named after the app string and gets this activity as its
            // bitmap provider.
            virtualMakeover.helper = new ImageSharer(virtualMakeover.getContext().getString(R.string.app_name), this, virtualMakeover);
            // Held weakly, so the layout's reference to the activity does not keep it alive.
            virtualMakeover.activityRef = new WeakReference<>(this);
            TermsDismissListener.bindLayout(virtualMakeover);
            virtualMakeover.setOnHairDetectionListener(new LoadingListener(this));
            virtualMakeover.setOnSwatchLoadingListener(new SwatchLoadingListener(this));
            virtualMakeover.setOnVirtualMakeoverListener(this);

            // The steps in this method add 6 x 10 + 5 = 65 of the 100 that updateFullyResumed and
            // onRestoreInstanceState wait for. Each increment is queued on the UI thread, so
            // loadProgress lags behind these calls.
            addLoadProgress(10);
            // The profile view reports to this activity as its ProfileListener.
            profileView = (ProfileView)findViewById(R.id.layout_profile_view);
            profileView.setProfileListener(this);
            profileView.setupViews();

            addLoadProgress(10);
            // set up the bottom bar
            FrameLayout categoryContainer = (FrameLayout)findViewById(R.id.layout_bottom_bar_category_container);
            FrameLayout swatchContainer = (FrameLayout)findViewById(R.id.layout_bottom_bar_swatch_container);
            RelativeLayout categoryWrapper = (RelativeLayout)findViewById(R.id.layout_bottom_bar_category_container_wrapper);
            RelativeLayout swatchWrapper = (RelativeLayout)findViewById(R.id.layout_bottom_bar_swatch_container_wrapper);
            FrameLayout nameContainer = (FrameLayout)findViewById(R.id.layout_bottom_bar_name_container);
            FrameLayout buttonContainer = (FrameLayout)findViewById(R.id.layout_bottom_bar_buttons);

            LinearLayout categoryRow = (LinearLayout)findViewById(R.id.layout_bottom_bar_menu_content_container);

            View slidingPaneSpacerView = findViewById(R.id.sliding_pane_spacer);
            FrameLayout slidingPaneSpacerContainer = (FrameLayout)findViewById(R.id.sliding_pane_content_container);
            slidingPanel = (SlidingUpPanelLayout)findViewById(R.id.sliding_frame_container);
            ImageView slidePaneTabView = (ImageView)findViewById(R.id.sliding_pane_tab);
            ImageFlashView slidePaneFlashTabView = (ImageFlashView)findViewById(R.id.sliding_pane_flashing_tab);

            // The controller drives the sliding product panel, its tab images and the spacer
            // views. It is also added as a slide listener, so it sees panel drag events.
            slidingPanelController = new SlidingPanelController(this, slidingPanel,
                    slidePaneTabView, slidePaneFlashTabView, slidingPaneSpacerView, slidingPaneSpacerContainer);

            // add the sliding layout listener
            slidingPanel.panelSlideListeners.add(slidingPanelController);
            // The panel is first padded by the navigation bar height. onPanelOffsetChanged later
            // replaces this padding with the reported offset.
            slidingPanelController.setBottomPadding(Dimens.bottomMenuNavigationHeight);
            slidingPanelController.listener = this;

            // The bottom menu receives every container it fills. Its listener must be set before
            // setupBottomBar so tab events reach this activity.
            bottomMenu = new BottomMenu(this, buttonContainer,
                    categoryContainer, categoryWrapper,
                    swatchContainer, swatchWrapper,
                    nameContainer, slidingPanel);
            bottomMenu.listener = this;
            bottomMenu.setupBottomBar();
            bottomMenu.categoryRow = categoryRow;
            // The makeover's save/share button is handed to the menu as its floating button, so
            // the menu can move it with the bar.
            bottomMenu.floatingButton = virtualMakeover.getSaveShareButton();
            // Links panel and menu both ways, so the controller can reach the shade menu.
            slidingPanelController.shadeMenu = bottomMenu;

            addLoadProgress(10);
            consultationView = (ConsultationView)findViewById(R.id.layout_consultation_view);
            ConsultationView consultation = consultationView;
            // The consultation view is wired field by field after its layout is inflated. Its
            // activity reference is set first because the colour and adapter lookups below use it.
            consultation.activity = this;
            consultation.setBackgroundColor(ContextCompat.getColor(consultation.activity, R.color.menu_white));
            LayoutInflater.from(consultation.getContext()).inflate(R.layout.layout_consultation, consultation);
            consultation.firstColumn = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_question_outer_spacing);
            consultation.secondColumn = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_question_4_inner_spacing);
            consultation.thirdColumn = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_question_inner_spacing);
            int headerHeight = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_question_header_height);
            int headerTextSize = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_question_header_text_size);
            int contentHeight = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_question_content_height);
            int contentTextSize = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_question_content_text_size);
            int contentSidePadding = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_question_content_side_padding);
            int dividerHeight = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_divider_height);
            int goldBarHeight = (int)consultation.getContext().getResources().getDimension(R.dimen.consultation_gold_bar_height);

            consultation.progressBar = (GoldenProgressBar)consultation.findViewById(R.id.consultation_golden_progress_bar);
            consultation.progressBar.getLayoutParams().height = goldBarHeight;
            // Four steps on the golden progress bar, one per consultation question shown in order.
            consultation.progressBar.setNumberOfSteps(4);

            consultation.headerText = (MyShadeTextView)consultation.findViewById(R.id.consultation_question_header);
            // Placeholder text. setupForQuestion further down sets the real question content.
            consultation.headerText.setText("ConsultationQuestion Heading");
            LocaleManager.Brand brand = LocaleManager.Brand.CLAIROL;
            consultation.headerText.setTypeface(FontLoader.getDemiFont());
            consultation.headerText.getLayoutParams().height = headerHeight;
            consultation.headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
            consultation.headerText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            consultation.headerText.setClickable(true);
            consultation.headerText.setOnClickListener(new LastShadeClickListener(consultation));

            consultation.questionText = (MyShadeTextView)consultation.findViewById(R.id.consultation_question_text);
            consultation.questionText.setText("ConsultationQuestion Detail");
            // The question text uses the demi font for the brand checked here and the book font
            // for all others.
            if(LocaleManager.brand == LocaleManager.Brand.CLAIROL) {
                consultation.questionText.setTypeface(FontLoader.getDemiFont());
            }
            else {
                consultation.questionText.setTypeface(FontLoader.getBookFont());
            }
            consultation.questionText.getLayoutParams().height = contentHeight;
            consultation.questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
            consultation.questionText.setPadding(contentSidePadding, 0, contentSidePadding, 0);
            consultation.questionText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            consultation.questionText.setClickable(true);
            consultation.questionText.setOnClickListener(new HairColorClickListener(consultation));

            consultation.findViewById(R.id.consultation_divider0).getLayoutParams().height = dividerHeight;

            consultation.optionsList = (RecyclerView)consultation.findViewById(R.id.consultation_options_content);
            consultation.optionsList.setBackgroundColor(ContextCompat.getColor(consultation.activity, R.color.menu_white));
            RecyclerView.LayoutManager consultationLayoutManager = new LinearLayoutManager(consultation.getContext(), LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the vertical list size itself to its option rows.
            consultationLayoutManager.setAutoMeasureEnabled(true);
            consultation.optionsList.setLayoutManager(consultationLayoutManager);
            consultation.adapter = new ConsultationAdapter(consultation.activity);
            consultation.adapter.selectionListener = consultation;
            // The first question is set before the adapter is attached, so the list shows the
            // colour-priority options from its first layout.
            consultation.setupForQuestion(ConsultationData.ConsultationQuestion.COLOR_PRIORITY);
            consultation.optionsList.setAdapter(consultation.adapter);
            ((SimpleItemAnimator)consultation.optionsList.getItemAnimator()).setSupportsChangeAnimations(false);
            consultationView.setConsultationListener(this);

            addLoadProgress(10);
            barcodeScanner = (MyShadeDecoratedBarcodeScanner)findViewById(R.id.layout_barcode_scanner_view);
            MyShadeDecoratedBarcodeScanner scanner = barcodeScanner;
            int framingSize = (int)scanner.getContext().getResources().getDimension(R.dimen.barcode_scanning_framing_size);
            LayoutInflater.from(scanner.getContext()).inflate(R.layout.layout_my_shade_decorated_barcode_scanner, scanner);
            scanner.barcodeView = (BarcodeView)scanner.findViewById(R.id.barcode_scanner_view);
            // Square framing rectangle of framingSize by framingSize pixels.
            scanner.barcodeView.setFramingRectSize(new Size(framingSize, framingSize));
            // decodeSingle delivers one result to the scanner's callback and then stops decoding.
            // Later scans need decoding to be started again.
            scanner.barcodeView.decodeSingle(scanner.callback);
            scanner.framing = (MyShadeBarcodeFraming)scanner.findViewById(R.id.barcode_scanner_framing);
            scanner.framing.setCameraPreview(scanner.barcodeView);
            scanner.overlay = (MyShadeBarcodeUIOverlay)scanner.findViewById(R.id.barcode_scanner_ui_overlay);
            scanner.overlay.setCameraPreview(scanner.barcodeView);
            scanner.overlay.setEventListener(new ScannerOverlayListener(scanner));
            // Dialog the scanner uses to present scanned product data.
            scanner.productData = new MyShadeGenericDialog(scanner.getContext());
            barcodeScanner.setListener(this);

            addLoadProgress(10);
            webView = (WebViewWithLoading) findViewById(R.id.layout_main_web_view);

            buyGatewayView = (BuyGatewayLayout) findViewById(R.id.buy_gateway_page);
            buyGatewayView.setBuyGatewayDelegate(this);

            // The buy gateway stays hidden until showScreen handles PRE_WEB.
            buyGatewayView.setVisibility(View.GONE);

            trendsContainer = (FrameLayout)findViewById(R.id.layout_main_trends);
            TrendsLayout trendsLayout = new TrendsLayout(this);
            // The trends layout gets a vertical RecyclerView created in code and fitted to its
            // parent.
            trendsLayout.recyclerView = new RecyclerView(trendsLayout.getContext());
            RecyclerView.LayoutManager trendsLayoutManager = new LinearLayoutManager(trendsLayout.getContext(), LinearLayoutManager.VERTICAL, false);
            trendsLayoutManager.setAutoMeasureEnabled(true);
            trendsLayout.recyclerView.setLayoutManager(trendsLayoutManager);
            trendsLayout.addView(trendsLayout.recyclerView);
            ViewUtils.fitToParent(trendsLayout.recyclerView);
            trendsLayout.adapter = new TrendAdapter(trendsLayout.getContext());
            // Any failure while reading trends is swallowed, so the trends screen opens with an
            // empty list instead of stopping setup.
            try {
                trendsLayout.adapter.setTrends(ProductLookup.getTrends());
            } catch (Exception exception) {
                // the list stays empty if the trends cannot be read
            }
            trendsLayout.recyclerView.setAdapter(trendsLayout.adapter);
            // Adapter item events go to the trends layout. Its own listener is this activity,
            // which receives selected trends.
            trendsLayout.adapter.listener = trendsLayout;
            // setup the callback
            trendsLayout.setListener(this);
            // Kept so updateFullyResumed can tell the trends list that the country changed.
            trendsCallback = trendsLayout;
            // add the trends layout to the container
            trendsContainer.addView(trendsLayout);

            // Advice tab controller. Its dialog is filled and shown in onTabSelected.
            adviceController = new ContactDialogController(this);
            adviceController.listener = this;

            addLoadProgress(10);
            // A second sharer, with this activity as both context and bitmap provider, used by the
            // share dialogs.
            dialogHelper = new ImageSharer("ExampleBrandMyShade", this, this);

            welcomeView = (MyShadeWelcomeView)findViewById(R.id.layout_main_welcome);
            welcomeView.setListener(this);
            welcomeView.setVisibility(View.VISIBLE);

            tutorialView = (TutorialView)findViewById(R.id.layout_main_tutorial);
            tutorialView.setVisibility(View.GONE);
            // The tutorial drives the bottom menu while it runs.
            tutorialView.setManagedBottomMenu(bottomMenu);

            // A global layout listener on the root view, so the tutorial reacts after each layout
            // pass.
            findViewById(android.R.id.content).getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new TutorialLayoutListener(this));

            addLoadProgress(5);

            loadingView = (LoadingView)findViewById(R.id.loading_view);

            // set the screen based on the saved state
            if(virtualMakeover.restoring) {
                // A makeover restored from disk opens the try-on screen at once. Otherwise the
                // welcome view shown above stays up.
                showScreen(ScreenType.VIRTUAL_MAKEOVER);
            }

            // Data loading runs on a background thread and does not block the UI.
            ThreadUtil.runInBackground(new DataLoader(this));

            // Set last, so an exception in the setup above lets the next onStart run it again.
            initialized = true;
        }
    }

    // add to the load progress
    public final void addLoadProgress(final int amount) {
        // run the progress update on the UI thread, which the pre-loading view requires
        ThreadUtil.runOnUiThread(new ProgressRunnable(this, amount));
    }

    /**
     * A configuration change resets the consultation answers and recreates the activity with its
     * original intent, so every view is rebuilt under the new locale.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LocaleManager.initialize(this);

        ConsultationUserData.resetUserData();

        // restart the activity to reflect the changes
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Resumes barcode decoding only when the scanner is both visible and the current screen. The
     * app event logger is told the app is active.
     */
    @Override
    public void onResume() {
        // call the super on resume method
        super.onResume();

        // Before onCreate finishes, the resume is only recorded and no views are touched.
        if(!created) {
            resumePending = true;
        }
        else {

            // check if the barcode scanner is currently in use
            if (barcodeScanner != null) {
                if (barcodeScanner.getVisibility() == View.VISIBLE && currentScreen == ScreenType.BARCODE) {
                    barcodeScanner.startScanning();
                }
            }

            com.facebook.appevents.AppEventsLogger.activateApp(this);
        }
    }

    /**
     * Mirrors onResume: stops decoding under the same visibility and screen check, and deactivates
     * the event logger.
     */
    @Override
    public void onPause() {
        // call the base on pause method
        super.onPause();

        if(created) {
            // check if the barcode scanner is currently in use
            if (barcodeScanner != null) {
                if (barcodeScanner.getVisibility() == View.VISIBLE && currentScreen == ScreenType.BARCODE) {
                    barcodeScanner.stopScanning();
                }
            }

            com.facebook.appevents.AppEventsLogger.deactivateApp(this);
        }
    }

    /**
     * Writes both navigation pairs, the web address, the profile-photo flag and the current region
     * as enum names or strings. The makeover images go to private files and its metadata goes into
     * the bundle as JSON.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // call the base save instance state method
        super.onSaveInstanceState(outState);

        // can't save state if not created
        if(created) {
            // Marks that a photo result was being awaited when state was saved.
            if(virtualMakeover.awaitingResult) {
                outState.putInt("ss_getting_photo", 1);
            }

            // add the current and previous feature persistence
            outState.putString(StateKey.CUR_FEATURE.name(), currentScreen.name());
            outState.putString(StateKey.PREV_FEATURE.name(), previousScreen.name());
            outState.putString(StateKey.BOT_NAV_FEATURE.name(), botNavFeature.name());
            outState.putString(StateKey.BOT_NAV_PREV_FEATURE.name(), previousBotNavFeature.name());
            outState.putString(StateKey.WEB_STRING.name(), currentUrl);
            // Saves the profile view's dirty flag. Restore reads it back into profileRequestPhoto.
            outState.putBoolean(StateKey.PROFILE_REQUEST_PHOTO.name(), profileView.profileImageDirty);
            // The region saved here is not read back in this class. On restore, the region
            // comparison uses LocaleManager.previousRegion.
            outState.putString(StateKey.PREV_LOCALE_GROUP.name(), LocaleManager.region.name());

            Gson gson = new Gson();
            // check if the virtual makeover is initialized
            if (virtualMakeover.getCurState() != VirtualMakeoverLayout.MakeoverState.UPLOAD_PHOTO && !profileView.initialized) {
                // add the virtual makeover current feature (crop or adjust)
                String vmCurFeature = virtualMakeover.getCurState().name();
                outState.putString(StateKey.VM_CUR_FEATURE.name(), vmCurFeature);

                MakeoverSaveData makeoverSaveData = new MakeoverSaveData();
                // The same reference bitmap is written under both the pre-crop and the reference
                // file names.
                BitmapUtils.saveBitmap(virtualMakeover.getRefBitmap(), new File(getDir(makeoverSaveData.dirPrefix, Context.MODE_PRIVATE), makeoverSaveData.preCropImage));
                BitmapUtils.saveBitmap(virtualMakeover.getRefBitmap(), new File(getDir(makeoverSaveData.dirPrefix, Context.MODE_PRIVATE), makeoverSaveData.refImage));
                // The mask is written with saveMask, not saveBitmap. Its presence on disk is what
                // the onStart restore check looks for.
                BitmapUtils.saveMask(virtualMakeover.getMaskBitmap(), new File(getDir(makeoverSaveData.dirPrefix, Context.MODE_PRIVATE), makeoverSaveData.maskImage));
                // The selected swatch and working look go into the save data. Only the Lite form
                // below is serialised to JSON.
                makeoverSaveData.swatchMasterData = bottomMenu.shadeIndexer.selectedSwatch;
                makeoverSaveData.workingProfileData = virtualMakeover.getCurrentWorkingLookData();

                // json stringify and store
                MakeoverSaveDataLite makeoverSaveDataLite = new MakeoverSaveDataLite(makeoverSaveData);
                outState.putString(StateKey.VM_DATA.name(), gson.toJson(makeoverSaveDataLite));
            }
        }
    }

    /**
     * Reads back what onSaveInstanceState wrote. Enum names are parsed with valueOf, which throws
     * on a missing or unknown name, so the keys and enum constants must stay in step with the save
     * side. A saved makeover is only parked here, and is applied in updateFullyResumed.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstState) {
        // check if the activity is created
        if(!created) {
            // Before creation completes, nothing is read and only the pending flag is set.
            restorePending = true;
        }
        else {
            if(savedInstState != null) {
                savedInstState.getInt("ss_getting_photo", 0);
            }
            if(savedInstState != null) {
                previousScreen = ScreenType.valueOf(savedInstState.getString(StateKey.PREV_FEATURE.name()));
                currentScreen = ScreenType.valueOf(savedInstState.getString(StateKey.CUR_FEATURE.name()));
                previousBotNavFeature = BottomMenu.BottomMenuTab.valueOf(savedInstState.getString(StateKey.BOT_NAV_PREV_FEATURE.name()));
                botNavFeature = BottomMenu.BottomMenuTab.valueOf(savedInstState.getString(StateKey.BOT_NAV_FEATURE.name()));
                profileRequestPhoto = savedInstState.getBoolean(StateKey.PROFILE_REQUEST_PHOTO.name());

                // The saved address is read only when the current screen was the web view. Other
                // screens leave currentUrl unset.
                if(currentScreen == ScreenType.WEB) {
                    currentUrl = savedInstState.getString(StateKey.WEB_STRING.name());
                }

                // advice can't restore state, so go back to the previous tab
                if(botNavFeature == BottomMenu.BottomMenuTab.ADVICE) {
                    // Advice is a dialog, not a screen. Restoring it would reopen the dialog, so
                    // the tab before it is selected instead.
                    botNavFeature = previousBotNavFeature;
                }
            }

            // here we handle restoration of data from the virtual makeover layout
            {
                // an empty string means there is no makeover state to restore
                String vmData = savedInstState.getString(StateKey.VM_DATA.name(), "");
                // An absent or empty VM_DATA means nothing past the upload step was saved, so the
                // pending fields stay null.
                if (!vmData.isEmpty()) {
                    // vm init (restore)
                    String vmCurFeature = savedInstState.getString(StateKey.VM_CUR_FEATURE.name());

                    // set the pending display state
                    pendingMakeoverState = VirtualMakeoverLayout.MakeoverState.valueOf(vmCurFeature);

                    Gson gson = new Gson();
                    // Gson rebuilds the Lite save data. updateFullyResumed turns it back into full
                    // MakeoverSaveData.
                    pendingSaveData = gson.fromJson(vmData, MakeoverSaveDataLite.class);
                }
            }

            // reset the profile initialization flag
            if(profileView.initialized) {
                // Cleared so a later save can write the makeover data again, since saving checks
                // that this flag is false.
                profileView.initialized = false;
            }

            // select the appropriate tab (it shows its own screen, so the saved one is kept)
            ScreenType savedScreen = currentScreen;
            // Selecting the tab may switch screens on its own, which is why the saved screen was
            // copied first and is shown again below.
            bottomMenu.setSelectedTab(botNavFeature);

            // When the region changed since the state was saved, the saved screen is dropped and
            // the makeover is shown instead. A saved web page is loaded again.
            if(LocaleManager.region == LocaleManager.previousRegion) {
                // A web screen reloads its address through loadWebUrl. Every other saved screen is
                // shown directly.
                if(savedScreen == ScreenType.WEB) {
                    loadWebUrl(currentUrl);
                }
                else {
                    showScreen(savedScreen);
                }
            }
            else {
                showScreen(ScreenType.VIRTUAL_MAKEOVER);
            }

            // While loading is still under way the overlay covers the restored screen. Otherwise
            // the pending makeover is applied right away.
            if(loadProgress < 100) {
                preLoadingView.setVisibility(View.VISIBLE);
            }
            else {
                updateFullyResumed();
            }
        }
    }

    /**
     * Adds nothing to the base onStop. Scanning is stopped in onPause.
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    // called at the end of the activity
    @Override
    public void onDestroy() {
        // Unregisters the receiver from onCreate. The null check covers an instance where it was
        // never assigned.
        if(localeReceiver != null) {
            this.unregisterReceiver(localeReceiver);
        }

        super.onDestroy();
    }

    // applies the restored state once loading has finished
    public final void updateFullyResumed() {
        // Refreshing trends for the country and reloading shades need finished data, so both wait
        // until progress reaches 100.
        if(loadProgress >= 100) {
            trendsCallback.onCountryChanged();
            bottomMenu.loadShades();
        }
        // The profile dirty flag is restored even before loading ends.
        profileView.profileImageDirty = profileRequestPhoto;
        // The pending makeover is applied only once, after loading, and then cleared. Restore uses
        // previousRegion, the region the data was saved under.
        if(pendingSaveData != null && loadProgress >= 100) {
            MakeoverSaveData makeoverSaveData = new MakeoverSaveData(pendingSaveData);
            VirtualMakeoverLayout makeover = virtualMakeover;
            VirtualMakeoverLayout.MakeoverState state = pendingMakeoverState;
            makeover.restoreMakeover(makeoverSaveData, LocaleManager.previousRegion);
            makeover.transitionTo(state, makeover.getCurState());
            virtualMakeover.setCurrentWorkingLookData(makeoverSaveData.workingProfileData);
            // A saved swatch is reselected only when the old and current regions match, since a
            // swatch from another region may not exist in the current shade list.
            if(makeoverSaveData.swatchMasterData != null
                    && LocaleManager.isSameRegion(LocaleManager.previousRegion, LocaleManager.region)) {
                bottomMenu.selectProduct(makeoverSaveData.swatchMasterData);
            }
            // With a profile photo pending, the layout keeps the state set just above. Otherwise
            // it moves to the pending state again, giving UPLOAD_PHOTO as the state it comes from.
            if(!profileView.profileImageDirty) {
                virtualMakeover.transitionTo(pendingMakeoverState, VirtualMakeoverLayout.MakeoverState.UPLOAD_PHOTO);
            }
            // Returns the menu to try-on, where the restored makeover is shown.
            bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
            if(makeoverSaveData.swatchMasterData != null
                    && LocaleManager.isSameRegion(LocaleManager.previousRegion, LocaleManager.region)) {
                // Under the same region check, the panel lists the alternatives to the saved shade
                // and highlights its product. The expert-picks flag comes from the panel's current
                // toggle.
                List<ProductMasterData> alternatives = ProductLookup.getAlternativesByRecommendation(
                        makeoverSaveData.swatchMasterData.swatchData.gtin,
                        slidingPanelController.productListView.expertPicksSelected);
                slidingPanelController.showProductList(alternatives);
                slidingPanelController.highlightProduct(makeoverSaveData.swatchMasterData.masterData);
            }
            pendingSaveData = null;
        }
    }

    /**
     * Builds the three tutorial steps. For each one a key named tutorial_step_N is added to the
     * list and one target view snapshot is pushed onto the stack, keeping both in the same order.
     */
    private void setupTutorial() {
        List<String> tutorialList = new ArrayList<>();
        tutorialView.reset();

        String tutorialStepString = "tutorial_step_";
        tutorialList.add(tutorialStepString + 1);
        // Step 1 points at the makeover back button.
        ViewSnapshotStack.push(virtualMakeover.getBackButton(), null, false);

        tutorialList.add(tutorialStepString + 2);
        // Step 2 points at the save/share button. It is the only push here that passes true.
        ViewSnapshotStack.push(virtualMakeover.getSaveShareButton(), null, true);

        tutorialList.add(tutorialStepString + 3);

        // show the sliding panel tab
        Bitmap bitmap = TutorialView.drawableToBitmap(ContextCompat.getDrawable(this, R.drawable.tutorial_sliding_panel_tab));
        // Step 3 uses the sliding-panel tab with a drawn bitmap in place of the view's own image.
        ViewSnapshotStack.push(slidingPanelController.tabImage, bitmap, false);

        // finally set the tutorial steps
        tutorialView.setTutorialImageList(tutorialList);
    }

    /**
     * Reloads everything that depends on consultation answers: the shades, the adjust buttons and
     * the product list. The profile then shows either the answers or the no-consultation message.
     */
    private void refreshProfileState() {
        bottomMenu.loadShades();

        virtualMakeover.adjustView.setupButtons();

        slidingPanelController.productListView.refreshConsultationState();

        ProfileView profile = profileView;
        // The message is hidden first, so exactly one of the message and the answer scroller ends
        // up visible for a completed or an uncompleted consultation.
        profile.noConsultationMessage.setVisibility(View.GONE);
        if(ConsultationUserData.getUserData().completed) {
            profile.consultationScroller.setVisibility(View.VISIBLE);
            profile.updateConsultationAnswers();
        }
        else {
            profile.noConsultationMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Buy-now links go to the buy gateway screen for the listed regions or brand, without loading
     * the address. Otherwise the page opens in the web view exactly as loadWebUrl does.
     */
    private void loadBuyNowUrl(String newUrl) {
        LocaleManager.applyLocale(LocaleManager.currentActivity);

        boolean showPreWeb =
                (LocaleManager.region == LocaleManager.Region.AUSTRALIA) ||
                (LocaleManager.region == LocaleManager.Region.NEW_ZEALAND) ||
                (LocaleManager.region == LocaleManager.Region.UK) ||
                        (LocaleManager.brand == LocaleManager.Brand.WELLA);

        // On the gateway path currentUrl is not updated.
        if(showPreWeb) {
            showScreen(ScreenType.PRE_WEB);
        }
        else {
            // the gbin page is shown without overview mode
            if(!newUrl.contains("gbin.php")) {
                webView.getWebView().getSettings().setLoadWithOverviewMode(true);
                webView.getWebView().getSettings().setUseWideViewPort(true);
            }
            else {
                webView.getWebView().getSettings().setLoadWithOverviewMode(false);
                webView.getWebView().getSettings().setUseWideViewPort(false);
            }

            // load the page
            webView.getWebView().loadUrl(newUrl);
            currentUrl = newUrl;

            showScreen(ScreenType.WEB);
        }
    }

    /**
     * Shared by links, policies and support pages. Overview mode and the wide viewport are on for
     * ordinary pages, and off for the gbin.php page so it renders at its own width.
     */
    private void loadWebUrl(String newUrl) {
        // the gbin page is shown without overview mode
        if(!newUrl.contains("gbin.php")) {
            webView.getWebView().getSettings().setLoadWithOverviewMode(true);
            webView.getWebView().getSettings().setUseWideViewPort(true);
        }
        else {
            webView.getWebView().getSettings().setLoadWithOverviewMode(false);
            webView.getWebView().getSettings().setUseWideViewPort(false);
        }

        // load the page
        webView.getWebView().loadUrl(newUrl);
        // Stored for saving state and for the gbin.php check when leaving with back.
        currentUrl = newUrl;

        showScreen(ScreenType.WEB);
    }

    @Override
    public final void onLinkSelected(String link) {
        loadWebUrl(link);
    }

    /**
     * Every screen switch goes through here. It hides each screen view, stops the scanner, resets
     * the bottom menu to hidden bar, visible content and no swatches, and collapses the panel.
     * Then it shows only the requested screen and updates the navigation pair.
     */
    final void showScreen(ScreenType type) {
        // Applied on every switch, so the views shown below use the current locale.
        LocaleManager.applyLocale(this);

        // hide everything
        virtualMakeover.setVisibility(View.GONE);

        // switching away from VM cleans up the current look
        if(currentScreen == ScreenType.VIRTUAL_MAKEOVER && type != currentScreen) {
            // The working look is cleared only when actually leaving the makeover. Re-showing it
            // keeps the look.
            virtualMakeover.setCurrentWorkingLookData(null);
        }

        // The scanner is hidden and stopped on every switch. The BARCODE case starts it again only
        // after the camera permission check.
        profileView.setVisibility(View.GONE);
        consultationView.setVisibility(View.GONE);
        barcodeScanner.setVisibility(View.GONE);
        barcodeScanner.stopScanning();
        webView.setVisibility(View.GONE);
        // Leaving the web screen loads about:blank. onBackPressed relies on that blank entry to
        // stop stepping back through the history.
        if(currentScreen == ScreenType.WEB && type != currentScreen) {
            // clear the web view when leaving it (a page loaded while on it stays)
            webView.getWebView().loadUrl("about:blank");
        }
        buyGatewayView.setVisibility(View.GONE);
        trendsContainer.setVisibility(View.GONE);

        welcomeView.setVisibility(View.GONE);

        // Defaults before the switch. Each case below overrides only what its screen needs.
        bottomMenu.setBottomBarVisible(false);
        bottomMenu.setContentVisible(true);
        bottomMenu.setSwatchesShown(false);

        // Collapses an expanded panel and recomputes its height, so no screen opens with the panel
        // covering it.
        if(slidingPanelController.isPanelExpanded()) {
            SlidingPanelController controller = slidingPanelController;
            controller.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            controller.updatePanelHeight(true);
        }

        // set the selected type of screen
        switch(type) {
            case WELCOME: {
                AnalyticsTracker.trackScreen("First Time Use");
                welcomeView.setVisibility(View.VISIBLE);
                bottomMenu.setBottomBarVisible(false);
                break;
            }
            case VIRTUAL_MAKEOVER: {
                // request the storage permission
                if(!permissionsRequested) {
                    // The storage permission is requested while permissionsRequested is false. On
                    // grant, a screenshot observer starts.
                    AsyncPermissionCheck.requestPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            new ScreenshotObserverStarter(this),
                            new NoOpTaskA(this));
                }

                // The bottom bar shows only in the hair-colouring state. The earlier steps of the
                // makeover hide both the bar and the menu content.
                if (virtualMakeover.getCurState() == VirtualMakeoverLayout.MakeoverState.HAIR_COLORING) {
                    AnalyticsTracker.trackScreen("Try On");
                    bottomMenu.setBottomBarVisible(true);
                }
                else {
                    bottomMenu.setBottomBarVisible(false);
                    bottomMenu.setContentVisible(false);
                }

                // Swatches show only once a swatch has been selected.
                if(bottomMenu.shadeIndexer.selectedSwatch != null) {
                    bottomMenu.setSwatchesShown(true);
                }

                if(slidingPanelController.isPanelExpanded()) {
                    slidingPanelController.handleBack();
                }

                virtualMakeover.setVisibility(View.VISIBLE);

                // The tutorial runs only in hair colouring, and only when the consultation prompt
                // is due or steps remain queued.
                if(virtualMakeover.getCurState() == VirtualMakeoverLayout.MakeoverState.HAIR_COLORING) {
                    if(tutorialView.shouldShowConsultation() || tutorialView.getCurrentTutorial().size() != 0) {
                        // load the tutorial shades
                        AssetPaths.toAssetUri("tutorial/" + LocaleManager.region.localeFolder + "/");

                        // Both checks are read before reset, because reset may change what they
                        // return.
                        boolean resetTutorial = tutorialView.isTutorialExpired();
                        boolean showConsultation = tutorialView.shouldShowConsultation();
                        tutorialView.reset();
                        List<String> tutorialList = tutorialView.getCurrentTutorial();
                        // An expired tutorial is rebuilt from scratch, and the list is fetched
                        // again so it holds the newly set steps.
                        if (resetTutorial) {
                            // setup the tutorial
                            setupTutorial();
                            tutorialList = tutorialView.getCurrentTutorial();
                        }

                        // The consultation prompt goes first in the list. Its snapshot goes to the
                        // front of the stack, so image and target still line up.
                        if(showConsultation) {
                            tutorialList.add(0, "tutorial_consultation");
                            ViewSnapshotStack.addFirst(bottomMenu.categoryButtons.get(0), true);

                            tutorialView.setTutorialImageList(tutorialList);
                        }
                        tutorialView.show();
                    }
                }
                break;
            }
            case PROFILE: {
                AnalyticsTracker.trackScreen("Profile");
                bottomMenu.setBottomBarVisible(false);
                bottomMenu.setContentVisible(true);

                profileView.refreshTab();

                profileView.setVisibility(View.VISIBLE);
                break;
            }
            case BARCODE: {
                AnalyticsTracker.trackScreen("Barcode Scan");
                // The scanner is shown only after the camera permission is granted. A denial takes
                // the reload path.
                AsyncPermissionCheck.requestPermission(this,
                        Manifest.permission.CAMERA,
                        new ShowProgressRunnable(this),
                        new ReloadRunnable(this));
                break;
            }
            case CONSULTATION: {
                AnalyticsTracker.trackScreen("Consultation");
                // Opening the consultation always starts again at the first question.
                consultationView.setupForQuestion(ConsultationData.ConsultationQuestion.COLOR_PRIORITY);
                consultationView.setVisibility(View.VISIBLE);
                break;
            }
            case WEB: {
                webView.setVisibility(View.VISIBLE);
                bottomMenu.setContentVisible(true);
                break;
            }
            case PRE_WEB: {

                // PRE_WEB shows the gateway over the web view. Both stay visible, so the gateway's
                // page opens in place.
                buyGatewayView.setVisibility(View.VISIBLE);
                bottomMenu.setContentVisible(true);

                webView.setVisibility(View.VISIBLE);
                bottomMenu.setContentVisible(true);

                break;
            }
            case TRENDS: {
                AnalyticsTracker.trackScreen("Trends");
                trendsContainer.setVisibility(View.VISIBLE);
                bottomMenu.setContentVisible(true);

                break;
            }

            default: {
                break;
            }
        }

        // Leaving PRE_WEB keeps the older previousScreen. For example, makeover to gateway to web
        // gives WEB with previousScreen still VIRTUAL_MAKEOVER.
        if(currentScreen != ScreenType.PRE_WEB) {
            previousScreen = currentScreen;
        }
        currentScreen = type;
    }

    /**
     * Back is handled screen by screen, and most branches return early. Only leaving the upload
     * step of the makeover, or leaving the welcome screen, reaches the default behaviour that
     * closes the activity.
     */
    @Override
    public void onBackPressed() {
        // extra rule for intercepting loading back click
        if(loadingView.getVisibility() == View.VISIBLE) {
            // Back is ignored while the loading view is up.
            return;
        }

        if(currentScreen == ScreenType.VIRTUAL_MAKEOVER) {
            // An open product panel takes the first back press.
            if(slidingPanelController.isPanelExpanded()) {
                slidingPanelController.handleBack();
                return;
            }
            // When a profile photo is being cropped, back abandons the crop and returns to the
            // profile tab. The makeover goes back to hair colouring.
            if(profileView.profileImageDirty
                    && virtualMakeover.getCurState() == VirtualMakeoverLayout.MakeoverState.CROP_NEW_PHOTO) {
                profileView.profileImageDirty = false;
                virtualMakeover.transitionTo(VirtualMakeoverLayout.MakeoverState.HAIR_COLORING, virtualMakeover.getCurState());
                bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.PROFILE);
                return;
            }
            // step the virtual makeover back; only the upload screen leaves the activity
            if(virtualMakeover.curState != VirtualMakeoverLayout.MakeoverState.UPLOAD_PHOTO) {
                // The makeover steps back one state: crop to upload (clearing the crop and the
                // uploaded image), adjust to crop, and colouring to adjust (clearing the
                // mask-touched flags).
                VirtualMakeoverLayout makeover = virtualMakeover;
                switch(makeover.curState) {
                    case CROP_NEW_PHOTO:
                        makeover.resetCrop();
                        makeover.uploadedImage = null;
                        makeover.transitionTo(VirtualMakeoverLayout.MakeoverState.UPLOAD_PHOTO, makeover.curState);
                        return;
                    case ADJUST_NEW_PHOTO:
                        AnalyticsTracker.trackHairSilhouette("Hair Silhouette - Back to Crop", "Back to Crop");
                        makeover.transitionTo(VirtualMakeoverLayout.MakeoverState.CROP_NEW_PHOTO, makeover.curState);
                        return;
                    case HAIR_COLORING: {
                        AdjustView adjustView = makeover.adjustView;
                        adjustView.maskTouched = false;
                        adjustView.maskAdjusted = false;
                        makeover.transitionTo(VirtualMakeoverLayout.MakeoverState.ADJUST_NEW_PHOTO, makeover.curState);
                        return;
                    }
                    // Any other state consumes back without a change.
                    default:
                        return;
                }
            }
        }
        else if(currentScreen == ScreenType.PRE_WEB) {
            // Back from the gateway returns to the screen before it, which showScreen kept in
            // previousScreen.
            showScreen(previousScreen);
            return;
        }
        else if(currentScreen == ScreenType.WEB || currentScreen == ScreenType.CONSULTATION) {

            if(currentScreen == ScreenType.WEB) {
                // check if we can go back in the web view (the blank page left behind ends it)
                WebBackForwardList history = webView.getWebView().copyBackForwardList();
                // Steps back in the web history unless the previous entry is the blank page left
                // when the web screen was last exited. A non-zero current index is implied by
                // canGoBack, so index minus one is valid.
                if(webView.getWebView().canGoBack()
                        && !"about:blank".equals(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl())) {
                    webView.getWebView().goBack();
                    return;
                }

                // Leaving a buy-now page with back is tracked as an analytics event.
                if (currentUrl.contains("gbin.php")) {
                    AnalyticsTracker.trackBuyNow("Back Button", "Back");
                }

                showScreen(previousScreen);

                // A page opened from the advice dialog returns the bottom menu to the tab before
                // advice.
                if(botNavFeature == BottomMenu.BottomMenuTab.ADVICE) {
                    bottomMenu.setSelectedTab(previousBotNavFeature);
                }
                return;
            }
            // Returning from the consultation to the makeover forces the adjust state if the
            // makeover is not ready, and hides any tutorial.
            if(currentScreen == ScreenType.CONSULTATION && previousScreen == ScreenType.VIRTUAL_MAKEOVER) {
                // make sure the hair mask is adjusted before returning
                if (!virtualMakeover.ready) {
                    virtualMakeover.transitionTo(VirtualMakeoverLayout.MakeoverState.ADJUST_NEW_PHOTO, virtualMakeover.getCurState());
                    virtualMakeover.ready = true;
                }

                // we no longer show the tutorial on this transition
                tutorialView.setVisibility(View.GONE);
            }
            showScreen(previousScreen);
            return;
        }
        else {
            // Every other non-welcome screen goes back to the try-on tab. Only the welcome screen
            // reaches the default back behaviour.
            if(currentScreen != ScreenType.WELCOME) {
                bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Maps each bottom tab to its screen. Advice only opens a dialog and leaves the screen
     * unchanged. Every tab, advice included, shifts the tab history, so close and callNow can
     * return to the tab before advice.
     */
    @Override
    public final void onTabSelected(BottomMenu.BottomMenuTab tab) {
        // set the selected tab
        switch(tab) {
            case TRY_ON:
                showScreen(ScreenType.VIRTUAL_MAKEOVER);
                break;
            case ADVICE: {
                AnalyticsTracker.trackScreen("Call ExampleBrand");
                ContactDialogController controller = adviceController;
                CallEmailDialog callDialog = controller.dialog;
                // The open-hours result is stored in the dialog and chosen on in one step. Open
                // shows call and email options. Closed shows email only, with part of the message
                // styled.
                if(callDialog.storeOpen = ContactDialogController.isCallCenterOpen()) {
                    callDialog.bothContainer.setVisibility(View.VISIBLE);
                    callDialog.onlyEmailContainer.setVisibility(View.GONE);
                    callDialog.mainMessage.setText(callDialog.getContext().getString(R.string.call_email_main_messsage_store_open));
                }
                else {
                    callDialog.bothContainer.setVisibility(View.GONE);
                    callDialog.onlyEmailContainer.setVisibility(View.VISIBLE);
                    callDialog.mainMessage.setText(CallEmailDialog.applyStyleSpan(
                            callDialog.getContext().getString(R.string.call_email_main_messsage_store_closed),
                            callDialog.getContext().getString(R.string.call_email_main_messsage_store_closed_bold)));
                }
                controller.dialog.show();
                break;
            }
            case TRENDS:
                // go to the trends page
                showScreen(ScreenType.TRENDS);
                break;
            case PROFILE:
                // go to the profile page
                showScreen(ScreenType.PROFILE);
                break;
            case SCAN_NOW:
                // go to the barcode page
                showScreen(ScreenType.BARCODE);
                break;
            default:
                break;
        }

        // update the bot nav feature tabs
        previousBotNavFeature = botNavFeature;
        botNavFeature = tab;
    }

    /**
     * Fills the product panel for a chosen swatch and tints the photo with its hair colour.
     * Without a completed consultation it lists all alternatives and highlights the first, so that
     * list must not be empty. With one it lists recommendations, selects the first category button
     * and highlights the chosen product.
     */
    @Override
    public final void onProductSelected(final ProductSwatchMasterData swatchMasterData) {
        // update the sliding panel
        if(!ConsultationUserData.getUserData().completed) {
            // show all of the product data
            List<ProductMasterData> masterGroup =
            ProductLookup.getAlternativeMasters(swatchMasterData.swatchData.gtin);

            // set the sliding product list view to be shown
            slidingPanelController.showProductList(masterGroup);
            // highlight the first product
            slidingPanelController.highlightProduct(masterGroup.get(0));
        }
        else{
            // get the alternatives by recommendation
            List<ProductMasterData> recommendedList = ProductLookup.getAlternativesByRecommendation(
                    swatchMasterData.swatchData.gtin,
                    true);

            // set the sliding product list view to be shown and select the first tab
            SlidingProductLayout productList = slidingPanelController.productListView;
            // The recommended list is shown through the panel's own views: the first category
            // button is on, the second is off, the list is visible and the detail view is hidden
            // with its reviews reset.
            productList.adapter.setProducts(recommendedList);
            productList.categoryButtons.get(0).setSelectedState(true);
            productList.categoryButtons.get(1).setSelectedState(false);
            productList.productRecyclerView.invalidateItemDecorations();
            slidingPanelController.productListView.setVisibility(View.VISIBLE);
            slidingPanelController.productDetailView.resetReviews();
            slidingPanelController.productDetailView.setVisibility(View.GONE);

            // highlight the selected product
            slidingPanelController.highlightProduct(swatchMasterData.masterData);
        }

        // The swatch's histogram is used on both paths, so swatchData and its hairColor must be
        // set.
        virtualMakeover.setHairColor(swatchMasterData.swatchData.hairColor.histogram);
    }


    /**
     * The panel's height tracks whether it is shown, and the reported offset becomes its bottom
     * padding.
     */
    @Override
    public final void onPanelOffsetChanged(int offset, boolean shown) {
        slidingPanelController.updatePanelHeight(shown);
        slidingPanelController.setBottomPadding(offset);
    }

    @Override
    public final void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState) {
        // The square buttons hide in every state but COLLAPSED, including while the panel is being
        // dragged.
        if(newState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            virtualMakeover.setSquareButtonsHide(true);
        }
        else {
            virtualMakeover.setSquareButtonsHide(false);
        }
    }

    public final void onStartConsultation() {
        showScreen(ScreenType.CONSULTATION);
    }

    @Override
    public final void onSearchQueryChanged(String url) {
        AnalyticsTracker.trackScreen("Buy Now");
        // Appends the value as the gtin query parameter of the shop lookup page, then routes it
        // through the buy-now rules.
        String refactoredGtin = "https://shop.example/exp/gbin.php?gtin=" + url;

        loadBuyNowUrl(refactoredGtin);
    }

    @Override
    public final void onProductNameRequested(String url) {
        loadWebUrl(url);
    }


    /**
     * Returns the bottom menu's current swatch, which is null until one is chosen.
     */
    @Override
    public final ProductSwatchMasterData getSelectedSwatch() {
        return bottomMenu.shadeIndexer.selectedSwatch;
    }

    @Override
    public final void onConsultationRequested() {
        showScreen(ScreenType.CONSULTATION);
    }

    @Override
    public final void onTryOnRequested() {
        // go to the virtual makeover
        bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
    }

    /**
     * Builds a swatch from the gtin through both product lookups, and then follows the same path
     * as choosing it in the panel and the bottom menu.
     */
    @Override
    public final void onTrendSelected(String gtin) {
        // create a swatch master data from gtin
        ProductSwatchMasterData swatch = new ProductSwatchMasterData();
        swatch.masterData = ProductLookup.masterStore.findByGtin(gtin);
        swatch.swatchData = ProductLookup.getSwatchForGtin(gtin);

        onProductSelected(swatch);
        // go to try on
        bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
        // highlight the swatch
        bottomMenu.selectProduct(swatch);
    }

    @Override
    public final void onConsultationAnswered() {
        // update the alternative products
        refreshProfileState();
    }

    /**
     * Restores a saved look on the photo, shows its product, and makes sure the makeover is in
     * hair colouring before moving to the try-on tab.
     */
    @Override
    public final void onLookSelected(ProfileSaveData look) {
        virtualMakeover.restoreLook(look);

        onProductSelected(look.data);

        // make sure we're showing the hair coloring view
        if (virtualMakeover.getCurState() != VirtualMakeoverLayout.MakeoverState.HAIR_COLORING) {
            virtualMakeover.transitionTo(VirtualMakeoverLayout.MakeoverState.HAIR_COLORING, virtualMakeover.getCurState());
        }

        // select the bottom swatch
        bottomMenu.selectProduct(look.data);
        bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
    }

    /**
     * Prepares the look's shade in try-on without restoring the look's photo state.
     */
    @Override
    public final void onLookShared(ProfileSaveData look) {
        // simulate selecting the look/shade
        onProductSelected(look.data);

        // select the bottom swatch
        bottomMenu.selectProduct(look.data);

        bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
    }

    /**
     * A new terms dialog is made on each request. Its dismiss listener is bound to this activity.
     */
    @Override
    public final void onTermsRequested() {
        TermsOfUseDialog termsDialog = new TermsOfUseDialog(this);

        termsDialog.setOnDismissListener(new TermsDismissListener(this));
        // show the dialog
        termsDialog.show();
    }

    @Override
    public final void onPrivacyRequested() {
        loadWebUrl("https://brand.example/privacy-policy");
    }

    @Override
    public final void onCookieRequested() {
        loadWebUrl("https://brand.example/cookie-policy");
    }

    /**
     * Same shop lookup as onSearchQueryChanged, without the analytics event.
     */
    @Override
    public final void onProductSelected(String newUrl) {
        String refactoredGtin = "https://shop.example/exp/gbin.php?gtin=" + newUrl;

        loadBuyNowUrl(refactoredGtin);
    }

    /**
     * Shares a profile banner: the bitmap is stored directly, and the save-to-profile option is
     * disabled for it.
     */
    @Override
    public final void onBannerImageSelected(Bitmap bitmap) {
        // set the bitmap and show the share dialog
        shareBitmap = bitmap;

        if(dialog == null) {
            dialog = new SaveShareDialog(this);
        }

        dialog.enableOptions();
        dialog.saveProfileButton.setDisabled(true);
        dialog.listener = new ShareOptionListener(this);

        dialog.show();
    }

    /**
     * Only the two ids compared below request the storage and camera permissions together, with
     * the same grant and deny actions. Any other id does nothing.
     */
    @Override
    public final void onProductRemoved(String id) {
        ProfileActionRunnable actionRunnable = new ProfileActionRunnable(this, id);

        NoOpTaskD deniedRunnable = new NoOpTaskD(this);

        if(id.equals("sddfadvsdfsadzx")) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            };

            AsyncPermissionCheck.requestPermissions(this,
                    permissions,
                    actionRunnable, deniedRunnable);
        }
        else if(id.equals("JAsgucLqw")) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            };

            AsyncPermissionCheck.requestPermissions(this,
                    permissions,
                    actionRunnable, deniedRunnable);
        }
    }


    /**
     * Saves the answers and refreshes the dependent views. When the consultation was opened from
     * the makeover, the current image and mask are sent to the adjustment listener again, so it
     * reacts to the new answers. The previous screen is then shown.
     */
    @Override
    public final void onConsultationCompleted() {
        ConsultationUserData.getUserData().save();
        refreshProfileState();
        if(previousScreen == ScreenType.VIRTUAL_MAKEOVER) {
            AdjustView adjustView = virtualMakeover.adjustView;
            adjustView.adjustmentListener.onAdjusted(adjustView.imageView.getBitmap(), adjustView.maskView.getMask());
        }
        showScreen(previousScreen);
    }

    /**
     * Ignored before the bottom menu exists and while a profile photo is pending. Hair colouring
     * shows the bar, starts an expired tutorial if none is showing, and reapplies the selected
     * swatch colour.
     */
    @Override
    public final void onMakeoverStateChanged(VirtualMakeoverLayout.MakeoverState tab) {
        if(bottomMenu != null && !profileView.profileImageDirty) {
            // show the bottom bar depending on the tab type
            if (tab == VirtualMakeoverLayout.MakeoverState.HAIR_COLORING) {
                AnalyticsTracker.trackScreen("Try On");

                // check if we need to display a tutorial
                if (tutorialView.isTutorialExpired() && tutorialView.getVisibility() == View.GONE) {
                    // setup the tutorial
                    setupTutorial();

                    tutorialView.show();
                }

                bottomMenu.setBottomBarVisible(true);

                // update the haircolor
                if (bottomMenu.shadeIndexer.selectedSwatch != null) {
                    virtualMakeover.setHairColor(bottomMenu.shadeIndexer.selectedSwatch.swatchData.hairColor.histogram);
                }
            } else {
                bottomMenu.setBottomBarVisible(false);
            }
        }
    }

    @Override
    public final void onAddLookRequested() {
        // go to the consultation
        showScreen(ScreenType.CONSULTATION);
    }

    /**
     * The flag is set before the bitmaps are requested, so getShareBitmap, if called while the
     * dialog is open, waits for the result.
     */
    @Override
    public final void onShareRequested() {
        // the share bitmap is pending until the screenshots are taken
        sharePending = true;

        // take all of the screen shots
        virtualMakeover.requestShadeBitmaps(new ResultBitmapListener(this));

        showShareAndProfileDialog();
    }

    /**
     * A cropped image becomes the profile banner.
     */
    @Override
    public final void onCropImageSet(Bitmap profileBitmap) {
        // set the profile banner bitmap
        profileView.setBannerImage(profileBitmap);
    }

    /**
     * Routed through onBackPressed, so it follows the same makeover state steps.
     */
    @Override
    public final void onBackRequested() {
        // The crop screen's cancel goes back one step, as the back key does.
        onBackPressed();
    }

    @Override
    public final void onAdjustRequested() {
        onBackPressed();
    }

    @Override
    public final void onCropConfirmed() {
        // show the crop view
        virtualMakeover.transitionTo(VirtualMakeoverLayout.MakeoverState.CROP_NEW_PHOTO, virtualMakeover.getCurState());

        // make sure to select the try on tab
        bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
    }

    @Override
    public final void onPhotoRequestCancelled() {
        // Without this reset, back on the crop screen would keep returning to the profile tab.
        if(profileView.profileImageDirty) {
            // set dirty to false to avoid returning to crop on back btn
            profileView.profileImageDirty = false;
        }
    }

    /**
     * Reuses the shared dialog with every option enabled, including save-to-profile, which
     * onBannerImageSelected disables.
     */
    public final void showShareAndProfileDialog() {
        if(dialog == null) {
            dialog = new SaveShareDialog(this);
        }

        dialog.enableOptions();
        dialog.listener = new ShareAndProfileListener(this);
        dialog.show();
    }

    // proxy request to the virtual makeover layout
    public final void requestSaveImage() {
        // Each request uses its own listener, so the same shade capture can be saved, refreshed or
        // shared.
        virtualMakeover.requestShadeBitmaps(new SaveImageListener(this));
    }

    // proxy request to the virtual makeover layout
    public final void requestRefreshBitmap() {
        virtualMakeover.requestShadeBitmaps(new RefreshBitmapListener(this));
    }


    /**
     * Handles scanner results. A silent scan selects the product if there is one, or just returns
     * to try-on if there is none. A normal scan also opens the product's detail in an expanded
     * panel. That path reads masterData.gtin, so it needs a non-null product.
     */
    @Override
    public final void onProductScanned(ProductMasterData masterData, boolean selectProduct) {
        // silent and fail cases
        if(!selectProduct) {
            if(masterData != null) {
                // switch to VM and select the shade
                ProductSwatchMasterData swatch = new ProductSwatchMasterData();
                swatch.masterData = masterData;
                swatch.swatchData = ProductLookup.getSwatchForGtin(masterData.gtin);

                onProductSelected(swatch);

                bottomMenu.selectProduct(swatch);

                bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
            }
            // scan failed
            else {
                bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
            }
        }
        else {

            // switch to VM and select the shade
            ProductSwatchMasterData swatch = new ProductSwatchMasterData();
            swatch.masterData = masterData;
            swatch.swatchData = ProductLookup.getSwatchForGtin(masterData.gtin);

            onProductSelected(swatch);
            bottomMenu.selectProduct(swatch);
            bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);

            // show the item
            slidingPanelController.showProductDetail(masterData);
            // The panel is expanded after the tab switch, so showing the makeover does not
            // collapse it again.
            slidingPanelController.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public final void onScanCancelled() {
        bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
    }

    @Override
    public final void onScanFailed() {
        // A failed scan closes an open panel, which is left as it is otherwise.
        if(slidingPanelController.isPanelExpanded()) {
            slidingPanelController.handleBack();
        }
    }

    @Override
    public final void emailUs() {

        // Support opens in the in-app web view, not an email app.
        String url = "http://support.brand.example";
        loadWebUrl(url);
    }

    @Override
    public final void callNow() {
        // Returns the menu to the tab before advice before leaving for the dialer.
        bottomMenu.setSelectedTab(previousBotNavFeature);

        // ACTION_DIAL fills in the number in the dialer without placing the call. Devices without
        // telephony get a toast instead.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + getString(R.string.call_email_phone_number));
        intent.setData(data);
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            startActivity(intent);
        } else {
            UiUtils.showToast("The device does not support phone calls");
        }
    }

    @Override
    public final void close() {
        bottomMenu.setSelectedTab(previousBotNavFeature);
    }

    /**
     * Accepting the terms leads to the makeover and the try-on tab.
     */
    @Override
    public final void onAgreed() {
        showScreen(ScreenType.VIRTUAL_MAKEOVER);
        bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.TRY_ON);
    }

    // this method cannot be called until the screenshots are captured
    @Override
    public final Bitmap getShareBitmap() {
        // wait for the share bitmap
        while(sharePending) {
            // Blocks the calling thread in short sleeps until sharePending becomes false. Calling
            // this on the thread that must clear the flag would never return.
            ThreadUtil.sleepBriefly();
        }

        // Watermarks a copy, so the stored shareBitmap stays unmarked.
        Bitmap base = BitmapUtils.copyBitmap(shareBitmap);

        // base plus the watermark
        try {
            // The watermark is decoded in ARGB_8888 with a device-dependent size limit.
            Bitmap bitmap = BitmapUtils.decodeBitmap("asset://gui/save_share/myshade_watermark.png",
                    Bitmap.Config.ARGB_8888, false, DeviceConfig.computeBitmapSize());

            // The watermark takes 30% of the image width, but never more than its own width. Its
            // height follows the same factor. For a 1000-pixel-wide image and a 400×200 mark,
            // width is 300, factor 0.75 and height 150.
            int width = (int) (base.getWidth() * 0.30f);
            width = Math.min(width, bitmap.getWidth());

            double factor = (double) width / bitmap.getWidth();
            int height = (int) (bitmap.getHeight() * factor);

            // Padding is 10% of the scaled mark: 30 by 15 in the example.
            int paddingW = (int) (0.10 * width);
            int paddingH = (int) (0.10 * height);

            RectF drawRect = new RectF();
            // Places the mark in the bottom-right corner. For a 1000-wide image the rectangle runs
            // from 670 to 970 across, and from height − 165 to height − 15 down.
            drawRect.left = base.getWidth() - (width + paddingW);
            drawRect.top = base.getHeight() - (height + paddingH);
            drawRect.right = base.getWidth() - paddingW;
            drawRect.bottom = base.getHeight() - paddingH;

            // draw the watermark in the bottom right corner
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            Canvas canvas = new Canvas(base);
            // Passing a null source rectangle draws the whole watermark scaled into drawRect, with
            // filtering to smooth the scaling.
            canvas.drawBitmap(bitmap, null, drawRect, paint);

        } catch (IOException ioException) {
            // A failed watermark load is only logged, and the unmarked copy is returned.
            ioException.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            // Running out of memory asks the device config to free memory and returns the copy as
            // it is, possibly without the watermark.
            DeviceConfig.requestCleanup();
        }

        return base;
    }

    // only a single share bitmap is supported
    @SuppressWarnings("unused") // part of interface
    @Override
    public final ArrayList<Bitmap> getShareBitmaps() {
        // this should not be called
        throw new RuntimeException("Unsupported operation");
    }
}
