package com.selverel.myshadecore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.selverel.myshadecore.async.BottomMenu.BottomMenuTab;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;
import com.selverel.myshadecore.widget.profile.ProfileView.FooterMenuItem;
import com.selverel.utils.ImagePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

import static com.selverel.myshadecore.ContactTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the activity keeps when the phone turns (it does not handle orientation: it is recreated). */
@RunWith(RobolectricTestRunner.class)
public class StateTest {

    /** The phone turns to the given orientation; the recreated activity is shown again. */
    static MainActivity turn(ActivityController<? extends MainActivity> controller, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(Resources.getSystem().getConfiguration());
        controller.visible();
        return Start.settle(controller.get());
    }

    @Test
    public void turningThePhoneKeepsTheMakeoverAndItsShade() {
        ActivityController<? extends MainActivity> controller = ContactTest.launchReturningUser();
        MainActivity activity = controller.get();
        tap(activity.bottomMenu.swatchRecycler.getChildAt(1));
        String shade = activity.bottomMenu.shadeIndexer.selectedSwatch.swatchData.gtin;

        MainActivity turned = turn(controller, "+land");
        assertTrue(turned != activity);
        assertEquals(MakeoverState.HAIR_COLORING, turned.virtualMakeover.getCurState());
        assertEquals(shade, turned.bottomMenu.shadeIndexer.selectedSwatch.swatchData.gtin);
        assertEquals(300, turned.virtualMakeover.getRefBitmap().getHeight());
        assertEquals(BottomMenuTab.TRY_ON, turned.bottomMenu.selectedTab);
        // LocaleActivity puts the phone's language with its own country (GB for a US phone) in
        // the configuration, but the region was settled from the phone's locale: still the US.
        assertEquals(LocaleManager.Region.US, LocaleManager.region);
    }

    /**
     * Once a profile photo has been asked for, the makeover is not saved with the state, and the
     * saved screen, tab and web page are shown again; a profile photo still awaited stays awaited.
     */
    @Test
    public void turningThePhoneKeepsTheScreenTabWebPageAndAPendingProfilePhoto() throws Exception {
        ActivityController<? extends MainActivity> controller = ContactTest.launchReturningUser();
        MainActivity activity = controller.get();
        PhotoJobsTest.installGallery(activity);
        tap(activity.bottomMenu.tabButtons.get(BottomMenuTab.PROFILE.ordinal()));
        Intent gallery = askProfilePhotoFromGallery(activity);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        tap(activity.profileView.findViewWithTag(FooterMenuItem.PRIVACY_POLICY));

        activity = turn(controller, "+land");
        // The gallery's request code was saved for the next run when the activity paused.
        try (ObjectInputStream codes = new ObjectInputStream(new FileInputStream(new File(activity.getFilesDir(), "request_codes/code_map.dat")))) {
            assertTrue(((Map<?, ?>) codes.readObject()).keySet().toString().contains(ImagePicker.class.getName()));
        }
        assertEquals(ScreenType.WEB, activity.currentScreen);
        assertEquals("https://brand.example/privacy-policy", shadowOf(activity.webView.getWebView()).getLastLoadedUrl());
        assertEquals(BottomMenuTab.PROFILE, activity.bottomMenu.selectedTab);

        activity.onBackPressed();
        askProfilePhotoFromGallery(activity);
        activity = turn(controller, "+port");
        assertTrue(activity.profileView.profileImageDirty);
        assertEquals(ScreenType.PROFILE, activity.currentScreen);
        assertEquals(BottomMenuTab.PROFILE, activity.bottomMenu.selectedTab);
    }

    /** Profile photo, then gallery: the app asks the phone's gallery app for a picture. */
    static Intent askProfilePhotoFromGallery(MainActivity activity) throws InterruptedException {
        tap(activity.findViewById(R.id.profile_edit_banner_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo_gallery));
        Intent gallery = null;
        for (int i = 0; i < 100 && gallery == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            gallery = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        return gallery;
    }
}
