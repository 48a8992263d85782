package com.selverel.myshadecore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.selverel.myshadecore.async.BottomMenu.BottomMenuTab;
import com.selverel.myshadecore.button.MyShadeDescriptionButton;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan now: the tab asks for the camera, shows the scanner over the camera's preview, and a code
 * the camera sees goes to the try-on screen. A phone in the US, the default region.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScanTest {

    @Test
    public void ownProductSelectsItsShadeOnTryOn() throws Exception {
        MainActivity activity = scanToTryOn("070000000010", "00070000000010", "You scanned Acme Colour 8G Light Golden Blonde");

        assertFalse(activity.slidingPanelController.isPanelExpanded());
    }

    @Test
    public void competitorProductOffersItsAlternative() throws Exception {
        MainActivity activity = scanToTryOn("099999000023", "00070000000041", "A shade like yours: Acme Colour 4G Dark Chocolate Brown");

        // the alternative's detail is open in the panel
        assertTrue(activity.slidingPanelController.isPanelExpanded());
        assertEquals(View.VISIBLE, activity.slidingPanelController.productDetailView.getVisibility());
    }

    @Test
    public void closeReturnsAndAnUnknownCodeFindsNoProduct() throws Exception {
        MainActivity activity = openScanner();
        tap(activity.findViewById(R.id.barcode_scanner_ui_close));
        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        assertFalse(activity.barcodeScanner.isShown());

        // The camera is allowed now: the tab shows the scanner at once.
        tapTab(activity, BottomMenuTab.SCAN_NOW);
        cameraStarts(activity);
        Dialog panel = showToCamera(activity, "012345678905");

        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        assertNull(activity.bottomMenu.shadeIndexer.selectedSwatch);
        assertPanel(panel, "We could not find this product.", "Try On Shades");
    }

    /** The scanner sees the code: the try-on screen with the scanned shade selected, and the panel says what was found. */
    static MainActivity scanToTryOn(String upc, String gtin, String text) throws Exception {
        MainActivity activity = openScanner();
        Dialog panel = showToCamera(activity, upc);
        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        assertEquals(BottomMenuTab.TRY_ON, activity.bottomMenu.selectedTab);
        assertFalse(activity.barcodeScanner.isShown());
        assertEquals(gtin, activity.bottomMenu.shadeIndexer.selectedSwatch.masterData.gtin);
        assertPanel(panel, text, "Try It On");
        return activity;
    }

    /** The result panel says what was found; its button closes it. */
    static void assertPanel(Dialog panel, String text, String button) {
        MyShadeDescriptionButton content = (MyShadeDescriptionButton) panel.findViewById(R.id.my_shade_generic_dialog_content);
        assertEquals(text, content.descriptionView.getText().toString().trim());
        assertEquals(button, content.button.getTextView().getText().toString());
        tap(content.button);
        assertFalse(panel.isShowing());
    }

    /**
     * From the start to the scanner: terms agreed, a photo picked from the gallery, cropped and
     * taken to the try-on screen, the tutorial closed, the scan-now tab tapped and the camera allowed.
     */
    static MainActivity openScanner() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();

        MainActivity activity = Start.launch();
        PhotoJobsTest.installGallery(activity);
        tap(activity.findViewById(R.id.welcome_page_find_my_shade_button));
        tap(activity.findViewById(R.id.welcome_page_has_read_tab));
        tap(activity.findViewById(R.id.welcome_page_agree_button));
        answerPermission(activity, true);

        tap(activity.findViewById(R.id.virtualmakeover_upload_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo_gallery));
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(120, 80, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> activity.virtualMakeover.curState == MakeoverState.CROP_NEW_PHOTO);
        tap(activity.findViewById(R.id.virtualmakeover_cropview_next));
        waitFor(() -> activity.virtualMakeover.curState == MakeoverState.ADJUST_NEW_PHOTO);
        tap(activity.findViewById(R.id.virtualmakeover_adjustview_tryon));
        waitFor(() -> activity.virtualMakeover.curState == MakeoverState.HAIR_COLORING);
        while (activity.tutorialView.isShown()) {
            tap(activity.tutorialView.getChildAt(2));
        }
        tapTab(activity, BottomMenuTab.SCAN_NOW);
        assertEquals(ScreenType.BARCODE, activity.currentScreen);
        assertFalse(activity.barcodeScanner.isShown());
        answerPermission(activity, true);
        assertTrue(activity.barcodeScanner.isShown());
        cameraStarts(activity);
        return activity;
    }

    /** The system gives the scanner's preview its surface; the camera's preview runs with the frame and overlay over it. */
    static void cameraStarts(MainActivity activity) throws Exception {
        BarcodeView view = activity.barcodeScanner.barcodeView;
        waitFor(() -> view.getPreviewFramingRect() != null);
        TextureView preview = (TextureView) view.getChildAt(0);
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        waitFor(view::isPreviewActive);

        View frame = activity.findViewById(R.id.barcode_scanner_ui_frame);
        assertTrue(frame.isShown());
        assertEquals(view.getFramingRect().left, (int) frame.getX());
        assertEquals(view.getFramingRect().width(), frame.getWidth());
        assertEquals("Place the barcode inside the frame",
                ((TextView) activity.findViewById(R.id.barcode_scanner_ui_text)).getText().toString());
    }

    /**
     * The camera sees a UPC-A code inside the frame: one NV21 preview frame (the back camera is
     * turned a quarter against the screen) that zxing reads on its decoder thread. Returns the
     * result panel the scan shows.
     */
    static Dialog showToCamera(MainActivity activity, String upc) throws Exception {
        BarcodeView view = activity.barcodeScanner.barcodeView;
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(view.getCameraInstance(), "cameraManager"), "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        waitFor(() -> ReflectionHelpers.getField(shadowCamera, "previewCallback") != null);

        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect rect = view.getPreviewFramingRect();
        BitMatrix bars = new UPCAWriter().encode(upc, BarcodeFormat.UPC_A, rect.width(), rect.height() / 2);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 230);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        int top = rect.top + rect.height() / 4;
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // screen point (rect.left + x, top + y) is camera point (top + y, height - 1 - (rect.left + x))
                    frame[(size.height - 1 - rect.left - x) * size.width + top + y] = 20;
                }
            }
        }
        Dialog before = ShadowDialog.getLatestDialog();
        shadowCamera.invokePreviewCallback(frame);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void tapTab(MainActivity activity, BottomMenuTab tab) {
        tap(activity.bottomMenu.tabButtons.get(tab.ordinal()));
    }

    /** A finger taps the middle of the view, on the window it is in. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The user answers the permission request the app made (from its worker thread) in the system's dialog. */
    static void answerPermission(MainActivity activity, boolean grant) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] request = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
                request[0] = started.intent;
            }
            return request[0] != null;
        });
        // the dialog is up once the activity has recorded the request (its worker thread does it after starting it)
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "mHasCurrentPermissionsRequest"));
        String[] names = request[0].getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            shadow.grantPermissions(names);
        }
        shadow.receiveResult(request[0], Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper while the app's worker threads finish. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }
}
