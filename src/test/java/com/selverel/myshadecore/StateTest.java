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
        System.out.println("PROBE recreated " + (controller.get() != before) + " pending " + controller.get().pendingSaveData + " " + (controller.get().pendingSaveData == null ? "" : new com.google.gson.Gson().toJson(controller.get().pendingSaveData)));
        for (int i = 0; i < 50; i++) org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("PROBE progress " + controller.get().loadProgress);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().startsWith("background")) continue;
            System.out.println("PROBE thread " + e.getKey().getName() + " " + e.getKey().getState());
            for (StackTraceElement el : e.getValue()) System.out.println("PROBE    " + el);
        }
        return Start.settle(controller.get());
    }

    @Test
    public void probeWeb() {
        ActivityController<? extends MainActivity> controller = ContactTest.launchReturningUser();
        MainActivity activity = controller.get();
        System.out.println("PROBE swatches " + activity.bottomMenu.swatchRecycler.getChildCount() + " shown " + activity.bottomMenu.swatchRecycler.isShown());
        tap(activity.bottomMenu.swatchRecycler.getChildAt(1));
        System.out.println("PROBE selected " + (activity.bottomMenu.shadeIndexer.selectedSwatch == null ? null : activity.bottomMenu.shadeIndexer.selectedSwatch.swatchData.gtin) + " shown " + activity.bottomMenu.swatchesShown + " " + activity.bottomMenu.swatchTabRow.isShown() + " " + activity.bottomMenu.tabRow.isShown());
        tap(activity.bottomMenu.swatchTabButtons.get(BottomMenuTab.PROFILE.ordinal()));
        System.out.println("PROBE screen " + activity.currentScreen);
        tap(activity.profileView.findViewWithTag(FooterMenuItem.PRIVACY_POLICY));

        MainActivity turned = rotate(controller);
        System.out.println("PROBE screen " + turned.currentScreen + " tab " + turned.botNavFeature + " sel " + turned.bottomMenu.selectedTab + " vm " + turned.virtualMakeover.getCurState() + " url " + shadowOf(turned.webView.getWebView()).getLastLoadedUrl() + " region " + LocaleManager.region + " ref " + turned.virtualMakeover.getRefBitmap() + " sel " + (turned.bottomMenu.shadeIndexer.selectedSwatch == null ? null : turned.bottomMenu.shadeIndexer.selectedSwatch.swatchData.gtin) + " pending " + turned.pendingSaveData + " preload " + turned.preLoadingView.getVisibility() + " progress " + turned.loadProgress + " prev " + LocaleManager.previousRegion);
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
