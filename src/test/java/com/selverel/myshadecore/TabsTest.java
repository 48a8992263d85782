/*
 * Sets up a returning user whose saved photo and hair mask put the launched app straight onto the
 * coloured try-on screen, then walks each bottom tab away from it and back with Back.
 * savedMakeover writes the files and returningUser grants storage before calling Start.launch, so
 * both must run before the activity exists. tapTab, back and grantCamera drive the activity, each
 * idling the main looper so posted work lands before the next assertion. The closing Back presses
 * step the makeover state down to the upload step until the activity finishes.
 */
package com.selverel.myshadecore;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.myshadecore.async.BottomMenu.BottomMenuTab;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static com.selverel.myshadecore.WelcomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five bottom tabs each show their screen, and Back steps back to the try-on screen and through it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {

    /** The makeover a previous session left (a photo and its hair mask), so the app starts on the coloured photo. */
    static void savedMakeover() {
        File dir = RuntimeEnvironment.getApplication().getDir("makeover_data", Context.MODE_PRIVATE);
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(120, 80, 40));
        // ALPHA_8 keeps only coverage, and a new bitmap starts fully transparent, so after the
        // clipped fill rows 0 to 149 are opaque (hair) and rows 150 to 299 stay empty.
        Bitmap mask = Bitmap.createBitmap(200, 300, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);
        canvas.clipRect(0, 0, 200, 150);
        canvas.drawColor(Color.BLACK);
        // The same photo serves as both the reference and the pre-crop image, so restoring finds
        // every file it is handed here.
        BitmapUtils.saveBitmap(photo, new File(dir, "MakeoverRefImage2.png"));
        BitmapUtils.saveBitmap(photo, new File(dir, "MakeoverPreCropImage2.png"));
        BitmapUtils.saveMask(mask, new File(dir, "MakeoverMaskImage2.png"));
    }

    /** A user who allowed storage earlier and left a coloured photo: the app starts on it. */
    static MainActivity returningUser() {
        savedMakeover();
        // Storage is granted before launch, since the app checks it while starting up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone's screenshots folder, which the app watches once storage is allowed
        new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();
        return Start.launch();
    }

    static void tapTab(MainActivity activity, BottomMenuTab tab) {
        tap(activity.bottomMenu.tabButtons.get(tab.ordinal()));
    }

    static void back(MainActivity activity) {
        activity.onBackPressed();
        // Without idling, work posted by the Back handler would not have run when the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static void assertOnTryOn(MainActivity activity) {
        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        assertEquals(BottomMenuTab.TRY_ON, activity.bottomMenu.selectedTab);
        assertTrue(activity.virtualMakeover.isShown());
    }

    @Test
    public void eachTabShowsItsScreenAndBackReturns() throws Exception {
        MainActivity activity = returningUser();
        assertOnTryOn(activity);
        assertEquals(MakeoverState.HAIR_COLORING, activity.virtualMakeover.curState);

        tapTab(activity, BottomMenuTab.TRENDS);
        assertTrue(activity.trendsContainer.isShown());
        back(activity);
        assertOnTryOn(activity);

        tapTab(activity, BottomMenuTab.PROFILE);
        assertTrue(activity.profileView.isShown());
        back(activity);
        assertOnTryOn(activity);

        tapTab(activity, BottomMenuTab.SCAN_NOW);
        assertEquals(ScreenType.BARCODE, activity.currentScreen);
        // Before the camera is allowed the screen type is already BARCODE, but the scanner view
        // only appears once grantCamera hands the grant to the activity.
        grantCamera(activity);
        assertTrue(activity.barcodeScanner.isShown());
        back(activity);
        assertOnTryOn(activity);
        assertFalse(activity.barcodeScanner.isShown());

        tapTab(activity, BottomMenuTab.ADVICE);
        Dialog advice = ShadowDialog.getLatestDialog();
        assertTrue(advice.isShowing());
        // The advice tab opens a dialog, not a screen, so Back goes to the dialog; dismissing it
        // must leave the try-on screen as it was.
        advice.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(advice.isShowing());
        assertOnTryOn(activity);

        tapTab(activity, BottomMenuTab.PROFILE);
        // Choosing TRY_ON from another tab returns to the same makeover, not a fresh one.
        tapTab(activity, BottomMenuTab.TRY_ON);
        assertOnTryOn(activity);

        // Back on the try-on screen steps the makeover back, and from the upload step leaves.
        back(activity);
        assertEquals(MakeoverState.ADJUST_NEW_PHOTO, activity.virtualMakeover.curState);
        back(activity);
        assertEquals(MakeoverState.CROP_NEW_PHOTO, activity.virtualMakeover.curState);
        back(activity);
        assertEquals(MakeoverState.UPLOAD_PHOTO, activity.virtualMakeover.curState);
        // Until this Back the presses only moved the makeover back, so the activity must still be
        // running.
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** The camera permission is asked for from the app's worker thread; the user grants it. */
    static void grantCamera(MainActivity activity) throws InterruptedException {
        ShadowActivity.PermissionsRequest request = null;
        // Polls for up to 100 × 20 ms, about two seconds, because the request is made off the main
        // thread and may not have arrived yet.
        for (int i = 0; i < 100; i++) {
            request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && Manifest.permission.CAMERA.equals(request.requestedPermissions[0])) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // The shadow only records the grant; the result callback is called by hand so the app
        // reacts as it would to the real dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits up to 50 × 20 ms for the scanner, idling each time so the main-thread work that
        // shows it can run.
        for (int i = 0; i < 50 && !activity.barcodeScanner.isShown(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
