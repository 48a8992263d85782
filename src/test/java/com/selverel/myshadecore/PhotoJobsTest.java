package com.selverel.myshadecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;
import com.selverel.myshadecore.widget.MaskPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * From the start: a photo from the camera or the gallery reaches the crop screen, and with no face
 * found (the platform detector under Robolectric finds none) the hair is painted by hand. The test
 * plays the phone: it answers permission requests, the camera and gallery apps, and draws frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {

    static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** A finger down and up at the middle of the view; then the main looper runs. */
    static void tap(View view) {
        press(view);
        idle();
    }

    static void press(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static MainActivity tryOnScreen() throws InterruptedException {
        // Storage was allowed before (the app asks for it on every try-on screen until then); the
        // phone's screenshot folder, which the app then watches.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").mkdirs();
        MainActivity activity = Start.launch();
        tap(activity.findViewById(R.id.welcome_page_find_my_shade_button));
        activity.findViewById(R.id.welcome_page_has_read_tab).performClick();
        tap(activity.findViewById(R.id.welcome_page_agree_button));
        idle();
        return activity;
    }

    /** A 300x200 JPEG, red above and blue below, whose EXIF says it is to be turned a quarter clockwise. */
    static void writeTurnedPhoto(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.RED);
        Canvas lower = new Canvas(photo);
        lower.clipRect(0, 100, 300, 200);
        lower.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /** The picture on the crop screen stands upright: red (the photo's top) on the right. */
    static void assertUprightOnCrop(MainActivity activity) {
        assertEquals(MakeoverState.CROP_NEW_PHOTO, activity.virtualMakeover.curState);
        Bitmap picture = activity.virtualMakeover.getImageData().getBitmap();
        assertEquals(200, picture.getWidth());
        assertEquals(300, picture.getHeight());
        assertTrue(Color.red(picture.getPixel(180, 150)) > 200);
        assertTrue(Color.blue(picture.getPixel(20, 150)) > 200);
    }

    /** The upload button, then a choice on the photo-source sheet. */
    static void choosePhotoSource(MainActivity activity, int option) {
        tap(activity.findViewById(R.id.virtualmakeover_upload_button));
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * The host's permission screen answers the app's request for this permission (asked from the
     * app's worker threads), as Android hands the result back to the activity.
     */
    static void answerPermission(MainActivity activity, String permission, boolean grant) throws InterruptedException {
        Intent request = null;
        for (int i = 0; i < 1000 && request == null; i++) {
            Thread.sleep(20);
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null) {
                shadowOf(activity).getNextStartedActivity();
                String[] names = intent.getStringArrayExtra(PERMISSION_NAMES);
                request = names != null && names[0].equals(permission) ? intent : null;
            }
        }
        assertNotNull(permission, request);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        Intent answer = new Intent()
                .putExtra(PERMISSION_NAMES, new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** The last Intent the app started with this action. */
    static Intent started(MainActivity activity, String action) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    /** The camera, allowed, takes the turned photo; the app takes it up to the crop screen. */
    static void cameraPhoto(MainActivity activity) throws Exception {
        choosePhotoSource(activity, R.id.upload_photo_camera);
        answerPermission(activity, Manifest.permission.CAMERA, true);
        Intent camera = started(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        writeTurnedPhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /** Runs the main looper until the makeover reaches the state (hair detection runs on a worker). */
    static void awaitState(MainActivity activity, MakeoverState state) throws Exception {
        await(() -> activity.virtualMakeover.curState == state);
        assertEquals(state, activity.virtualMakeover.curState);
    }

    /** Runs the main looper until the condition holds or 25 s have passed (work goes on in the app's threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** A finger drawn along the photo's row y from x0 to x1 (photo coordinates) over the mask. */
    static void stroke(MaskPaintView maskView, float x0, float x1, float y) {
        float[] p = {x0, y, (x0 + x1) / 2, y, x1, y};
        ((Matrix) ReflectionHelpers.getField(maskView, "transform")).mapPoints(p);
        long t = SystemClock.uptimeMillis();
        maskView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        maskView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        maskView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, p[4], p[5], 0));
        maskView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, p[4], p[5], 0));
        idle();
        drawFrame(maskView.getRootView());
    }

    /** The screen shows a frame: the window's views are drawn (the brush strokes reach the mask when drawn). */
    static void drawFrame(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Opens the brush or erase menu of the adjust screen and picks a size (0 small, 1 medium, 2 large). */
    static void pickSize(MainActivity activity, int menuId, int size) {
        ViewGroup menu = activity.findViewById(menuId);
        tap(menu.getChildAt(menu.getChildCount() - 1));
        WelcomeTest.tap(menu.getChildAt(size));
        idle();
    }

    @Test
    public void cameraPhotoReachesTheCropScreenUprightOnceTheCameraIsAllowed() throws Exception {
        MainActivity activity = tryOnScreen();
        choosePhotoSource(activity, R.id.upload_photo_camera);
        answerPermission(activity, Manifest.permission.CAMERA, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(MakeoverState.UPLOAD_PHOTO, activity.virtualMakeover.curState);

        cameraPhoto(activity);
        assertUprightOnCrop(activity);
    }

    /** The alert the app shows has this title and message. */
    static void assertAlert(int title, int message) {
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(title), alert.getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), alert.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** The phone's gallery app, which picks pictures. */
    static void installGallery(Activity activity) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }

    /** The gallery app answers the pick with a file Uri; the app loads it behind its progress dialog. */
    static void pickFromGallery(MainActivity activity, File picture) throws Exception {
        choosePhotoSource(activity, R.id.upload_photo_gallery);
        Intent pick = started(activity, Intent.ACTION_GET_CONTENT);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void unreadablePicturesGiveTheAppsMessagesAndAGalleryPictureReachesTheCropScreenUpright() throws Exception {
        MainActivity activity = tryOnScreen();
        installGallery(activity);

        // The camera app hands back nothing readable.
        choosePhotoSource(activity, R.id.upload_photo_camera);
        answerPermission(activity, Manifest.permission.CAMERA, true);
        Intent camera = started(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertAlert(R.string.dialogok_camera_fail_title, R.string.dialogok_camera_fail_message);

        // The gallery's file is no picture.
        File notAPicture = new File(activity.getExternalFilesDir(null), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes());
        }
        pickFromGallery(activity, notAPicture);
        assertAlert(R.string.dialogok_bad_photo_title, R.string.dialogok_bad_photo_message);
        assertEquals(MakeoverState.UPLOAD_PHOTO, activity.virtualMakeover.curState);

        File picture = new File(activity.getExternalFilesDir(null), "picture.jpg");
        writeTurnedPhoto(picture);
        pickFromGallery(activity, picture);
        assertUprightOnCrop(activity);
    }

    @Test
    public void withNoFaceTheHairIsPaintedByHandThenColouringOpens() throws Exception {
        MainActivity activity = tryOnScreen();
        cameraPhoto(activity);
        press(activity.findViewById(R.id.virtualmakeover_cropview_next));
        assertEquals(1, activity.loadingView.activeLoads);
        assertEquals(R.string.loading_hair_detection, activity.loadingView.messageResId);

        awaitState(activity, MakeoverState.ADJUST_NEW_PHOTO);
        assertEquals(0, activity.loadingView.activeLoads);
        MaskPaintView maskView = activity.virtualMakeover.adjustView.maskView;
        Bitmap mask = maskView.getMask();
        int w = mask.getWidth(), h = mask.getHeight(), y = h / 2;
        float scale = ((Matrix) ReflectionHelpers.getField(maskView, "transform")).mapRadius(1f);
        assertEquals(0, Color.alpha(mask.getPixel(w / 2, y)));

        // A large brush, then a small eraser along the same row: a thick band with a thin gap.
        pickSize(activity, R.id.virtualmakeover_adjustview_draw_mask_swatches, 2);
        stroke(maskView, w * 0.2f, w * 0.8f, y);
        pickSize(activity, R.id.virtualmakeover_adjustview_erase_mask_swatches, 0);
        stroke(maskView, w * 0.2f, w * 0.8f, y);
        mask = maskView.getMask();
        assertTrue(Color.alpha(mask.getPixel(w / 2, y)) < 50);
        assertTrue(Color.alpha(mask.getPixel(w / 2, y + (int) (15 / scale))) > 150);
        assertTrue(Color.alpha(mask.getPixel(w / 2, y + (int) (48 / scale))) < 20);

        tap(activity.findViewById(R.id.virtualmakeover_adjustview_tryon));
        assertEquals(MakeoverState.HAIR_COLORING, activity.virtualMakeover.curState);
        Bitmap applied = activity.virtualMakeover.getImageData().getDefaultMaskBitmap();
        assertTrue(Color.alpha(applied.getPixel(w / 2, y + (int) (15 / scale))) > 150);
    }
}
