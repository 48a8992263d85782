package com.selverel.myshadecore;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Environment;

import com.selverel.myshadecore.async.BottomMenu.BottomMenuTab;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;
import com.selverel.myshadecore.widget.profile.ProfileView.FooterMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.selverel.myshadecore.ContactTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen, tab, web page, makeover and a pending profile photo survive the activity's recreation. */
@RunWith(RobolectricTestRunner.class)
public class StateTest {

    /** The phone turns: the activity does not handle orientation, so it is recreated. */
    static MainActivity rotate(ActivityController<? extends MainActivity> controller) {
        MainActivity before = controller.get();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(Resources.getSystem().getConfiguration());
        System.out.println("PROBE recreated " + (controller.get() != before));
        return Start.settle(controller.get());
    }

    @Test
    public void probeWeb() {
        ActivityController<? extends MainActivity> controller = ContactTest.launchReturningUser();
        MainActivity activity = controller.get();
        tap(activity.bottomMenu.tabButtons.get(BottomMenuTab.PROFILE.ordinal()));
        tap(activity.profileView.findViewWithTag(FooterMenuItem.PRIVACY_POLICY));

        MainActivity turned = rotate(controller);
        System.out.println("PROBE screen " + turned.currentScreen + " tab " + turned.botNavFeature + " sel " + turned.bottomMenu.selectedTab + " vm " + turned.virtualMakeover.getCurState() + " url " + shadowOf(turned.webView.getWebView()).getLastLoadedUrl() + " region " + LocaleManager.region + " ref " + turned.virtualMakeover.getRefBitmap());
    }

    @Test
    public void probePhoto() {
        ActivityController<? extends MainActivity> controller = ContactTest.launchReturningUser();
        MainActivity activity = controller.get();
        new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(activity.bottomMenu.tabButtons.get(BottomMenuTab.PROFILE.ordinal()));
        tap(activity.findViewById(R.id.profile_edit_banner_button));
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.findViewById(R.id.upload_photo_gallery));
        System.out.println("PROBE started " + shadowOf(activity).getNextStartedActivityForResult());
        System.out.println("PROBE dirty " + activity.profileView.profileImageDirty + " screen " + activity.currentScreen);
        MainActivity turned = rotate(controller);
        System.out.println("PROBE dirty " + turned.profileView.profileImageDirty + " screen " + turned.currentScreen + " tab " + turned.botNavFeature + " vm " + turned.virtualMakeover.getCurState());
    }
}
