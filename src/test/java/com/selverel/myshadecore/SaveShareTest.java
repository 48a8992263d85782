/*
 * Robolectric tests with native graphics that drive the activity through the whole flow: agreeing
 * at the welcome screen, loading a gallery or camera photo, cropping, painting the hair mask and
 * trying on a shade. On the try-on screen they exercise the save/share dialog: saving a look to
 * the profile, saving to the device gallery, sharing to installed apps, the prompt after a
 * screenshot, the profile banner photo and the profile's region-filtered saved looks.
 * startWithPhoto or startWithColouredPhoto must run first, because every instance helper reads the
 * activity field they set. Permission requests are answered by feeding a result through the
 * activity's result dispatch, and savedEarlier seeds shared preferences and picture files before
 * launch. waitFor alternates main-looper time with real sleeps so the app's background threads can
 * progress while the UI side is driven.
 */
package com.selverel.myshadecore;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;

import com.selverel.myshadecore.adapter.ProfileListAdapter;
import com.selverel.myshadecore.async.BottomMenu;
import com.selverel.myshadecore.async.SavedLooks;
import com.selverel.myshadecore.button.BottomMenuItem;
import com.selverel.myshadecore.button.MyShadeDescriptionButton;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.dialog.SaveShareDialog;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout;
import com.selverel.myshadecore.widget.profile.ProfileView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving, sharing and the profile's saved looks, from the start with a coloured photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    /**
     * Set by startWithPhoto; the tab, option, saveShare, install and permission helpers all use
     * it.
     */
    MainActivity activity;
    /** The phone's screenshots folder, watched by the app once the storage permission is granted. */
    final File screenshots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of 100 ms looper time plus 20 ms real sleep: about 30 s of looper
        // time and 6 s of real time.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    static void tap(View view) {
        // The touch lands 5 px from the view's top-left corner and, unlike ProductPanelTest's tap,
        // there is no isShown check.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // With no duration, only tasks already due on the main looper are run.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Answers the permission request the app has made (from its background thread) as the system's
     * permission screen does: its result goes back through the activity's dispatch.
     */
    String[] answerPermissions(boolean grant) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The request comes from the app's background thread, so the test waits until the
        // permission screen has been started.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Thread.sleep(300); // the user reads the question (the app's thread finishes asking)
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        // The names come from the last request, so the answer always matches exactly what the app
        // asked for.
        String[] permissions = shadow.getLastRequestedPermission().requestedPermissions;
        // A new int array holds zeros, which equals PERMISSION_GRANTED, so a grant leaves it as is
        // while a refusal fills it with PERMISSION_DENIED.
        int[] results = new int[permissions.length];
        if (grant) {
            // A grant is also recorded on the application, so later checkSelfPermission calls
            // agree with the answer sent back.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // These extras have the shape of the platform's permission result, so the activity's
        // permission callback can read the names and results.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The request-permissions prefix routes this result to the activity's permission callback
        // instead of onActivityResult.
        shadow.internalCallDispatchActivityResult("@android:requestPermissions:", screen.requestCode, Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return permissions;
    }

    /** A photo (hair above a light face) written where the gallery or camera app puts it. */
    static File photo(File file) throws Exception {
        // A 600x800 light background, with a darker 400x400 block over rows 0–399 and columns
        // 100–499 for the hair.
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 180, 150));
        for (int y = 0; y < 400; y++) {
            for (int x = 100; x < 500; x++) {
                bitmap.setPixel(x, y, Color.rgb(90, 50, 20));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95, the format and quality the gallery pick and the camera capture
            // hand to the app.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * From the start to the try-on screen with a photo: agree to the terms, upload a photo from the
     * gallery, crop it and paint the hair mask.
     */
    void startWithPhoto() throws Exception {
        activity = Start.launch();
        // The folder must exist before the permission is granted at the welcome screen.
        screenshots.mkdirs();
        tap(activity.findViewById(R.id.welcome_page_find_my_shade_button));
        // performClick instead of tap, since a touch at (5,5) may miss the checkbox-like tab.
        activity.findViewById(R.id.welcome_page_has_read_tab).performClick();
        tap(activity.findViewById(R.id.welcome_page_agree_button));
        // Agreeing triggers the storage request; granting it lets the app go on to the try-on
        // screen.
        answerPermissions(true);

        // Gives the gallery intent an app that resolves it, so the upload dialog's gallery choice
        // starts an activity for a result.
        PhotoJobsTest.installGallery(activity);
        tap(activity.findViewById(R.id.virtualmakeover_upload_button));
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick returns a file URI to the photo written in the app's external files folder.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(activity.getExternalFilesDir(null), "photo.jpg")))));
        waitFor(() -> activity.virtualMakeover.curState == VirtualMakeoverLayout.MakeoverState.CROP_NEW_PHOTO);

        cropAndPaintTheHair();
    }

    /** The photo as above, coloured with the first blonde shade. */
    void startWithColouredPhoto() throws Exception {
        startWithPhoto();
        // Category button 1, then its first swatch; each click gets a second of looper time so the
        // swatches are bound before the next step.
        activity.bottomMenu.categoryButtons.get(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.bottomMenu.swatchRecycler.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Crop screen: next; adjust screen: the brush along the hair, then try on. */
    void cropAndPaintTheHair() throws Exception {
        tap(activity.findViewById(R.id.virtualmakeover_cropview_next));
        waitFor(() -> activity.virtualMakeover.curState == VirtualMakeoverLayout.MakeoverState.ADJUST_NEW_PHOTO);

        ViewGroup brushMenu = activity.findViewById(R.id.virtualmakeover_adjustview_draw_mask_swatches);
        // The brush is the last child of the mask menu.
        tap(brushMenu.getChildAt(brushMenu.getChildCount() - 1));
        View mask = activity.virtualMakeover.adjustView.maskView;
        // A horizontal stroke at 30% of the height, from 30% to 70% of the width, with 10 ms
        // between events so it reads as one gesture.
        float y = mask.getHeight() * 0.3f;
        long t = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mask.getWidth() * 0.3f, y, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, mask.getWidth() * 0.5f, y, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, mask.getWidth() * 0.7f, y, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, mask.getWidth() * 0.7f, y, 0));
        tap(activity.findViewById(R.id.virtualmakeover_adjustview_tryon));
        waitFor(() -> activity.virtualMakeover.curState == VirtualMakeoverLayout.MakeoverState.HAIR_COLORING);
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // decodeStream gives null for unreadable data, so assertNotNull(decode(...)) checks
            // that a real picture was written.
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Taps the shown bottom-bar tab. */
    void tab(BottomMenu.BottomMenuTab tab) {
        // Uses the swatch-screen tab row when its first button is shown, otherwise the main row;
        // every button tagged with the tab is clicked.
        for (BottomMenuItem item : activity.bottomMenu.swatchTabButtons.get(0).isShown()
                ? activity.bottomMenu.swatchTabButtons : activity.bottomMenu.tabButtons) {
            if (item.getTag() == tab) {
                item.performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps an option of the save/share dialog. */
    void option(SaveShareDialog.SaveShareOption option) {
        ViewGroup options = activity.dialog.findViewById(R.id.save_share_options_container);
        // Relies on the options container holding one child per option, in the enum's declaration
        // order.
        tap(options.getChildAt(option.ordinal()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Opens the save/share dialog from the try-on screen and taps an option. */
    void saveShare(SaveShareDialog.SaveShareOption option) {
        tap(activity.findViewById(R.id.virtualmakeover_button_save_share));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        option(option);
    }

    /** A finger drawn upwards over a view. */
    static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        // Starts at 80% of the height and moves up a sixth of the height five times; for a height
        // of 600 that is 480, 380, 280, 180, 80 and finally −20, above the view's top.
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - i * view.getHeight() / 6f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - view.getHeight() * 5 / 6f, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The picture a share Intent carries (inside the chooser's Intent for "other"). */
    static File sharedFile(Intent intent) {
        // The other option wraps its ACTION_SEND intent in a chooser under EXTRA_INTENT; the
        // named-app options send it directly.
        Intent send = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Takes the stream URI's path as a file path, so a shared picture is expected as a file
        // URI.
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /**
     * The phone's media store as it answers an app of the manifest's target SDK (23, legacy
     * storage): it takes the file path (_data) the app names. Robolectric's own refuses it.
     */
    public static final class LegacyMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Only insert returns a value, a URI with id 1; the test reads what was inserted from
         * ShadowContentResolver's insert statements, not from this provider.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** An app on the phone that takes shared JPEGs. */
    void install(String packageName) {
        // Registered for ACTION_SEND with image/jpeg, so the app's query for share targets finds
        // this package.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), app);
    }

    /**
     * File-name prefixes; with a time stamp and .png added they give names like imageResult-1.png,
     * the same names look() writes into the JSON.
     */
    static final String[] PICTURES = {"imageResult-", "-thumb-", "imageOriginal-", "imageMask-"};

    /**
     * Looks saved earlier on this phone, before the app starts: a look and a saved product in the
     * US (this phone's region) and one of each in the UK, with their pictures.
     */
    static void savedEarlier() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Looks 1 (en_US) and 2 (en_GB) in the looks list; items 3 (en_US) and 4 (en_GB) in the
        // saved-items list.
        String looks = "[" + look("1", "00070000000027", "en_US") + "," + look("2", "00500000000036", "en_GB") + "]";
        String items = "[" + look("3", "00070000000027", "en_US") + "," + look("4", "00500000000036", "en_GB") + "]";
        // commit writes at once, so the data is on disk before the app launches and reads it.
        app.getSharedPreferences(app.getString(R.string.shared_preference_data), 0).edit()
                .putString("my_shade_saved_looks_data", looks).putString("my_shade_saved_items_data", items).commit();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Pictures are written only for time stamps 1 and 2, the looks; the saved items 3 and 4
        // get none.
        for (String timeStamp : new String[]{"1", "2"}) {
            for (String name : PICTURES) {
                // The private profile_looks folder matches the dp field each look carries.
                try (FileOutputStream out = new FileOutputStream(new File(app.getDir("profile_looks", Context.MODE_PRIVATE), name + timeStamp + ".png"))) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
    }

    static String look(String timeStamp, String gtin, String locale) {
        // %1$s repeats the time stamp in the picture names, while the plain %s slots take time
        // stamp, GTIN, GTIN and locale in order; look("1", g, "en_US") names imageResult-1.png.
        return String.format("{\"ts\":\"%s\",\"mg\":\"%s\",\"sg\":\"%s\",\"ri\":\"imageResult-%1$s.png\","
                + "\"ti\":\"-thumb-%1$s.png\",\"oi\":\"imageOriginal-%1$s.png\",\"mi\":\"imageMask-%1$s.png\","
                + "\"dp\":\"profile_looks\",\"lc\":\"%s\"}", timeStamp, gtin, gtin, locale);
    }

    /** Swipes the first cell of the profile list open and taps its remove button. */
    void deleteFirstCell() {
        View cell = activity.profileView.tabsRecycler.getChildAt(0);
        // The swipe goes to the cell's front content, which has to slide up to uncover the remove
        // button.
        swipeUp(cell.findViewById(R.id.profile_forward_content));
        // A negative translation shows the swipe really opened the cell before the remove button
        // is tapped.
        assertTrue(cell.findViewById(R.id.profile_forward_content).getTranslationY() < 0);
        tap(cell.findViewById(R.id.profile_close_image));
    }

    @Test
    public void savesTheLookToTheProfile() throws Exception {
        startWithColouredPhoto();
        saveShare(SaveShareDialog.SaveShareOption.SAVE_PROFILE);

        // SavedLooks.savedLooks is static, so this count reflects everything the app has saved or
        // loaded so far.
        assertEquals(1, SavedLooks.savedLooks.size());
        ProfileSaveData look = SavedLooks.savedLooks.get(0);
        // The saved look holds the same swatch data that is selected on the try-on screen.
        assertEquals(activity.bottomMenu.shadeIndexer.selectedSwatch, look.data);
        File dir = activity.getDir("profile_looks", Context.MODE_PRIVATE);
        Bitmap result = decode(new File(dir, look.resultImage));
        Bitmap thumb = decode(new File(dir, look.thumbImage));
        // The thumbnail is a quarter of the result's width; a 400 px result gives a 100 px
        // thumbnail.
        assertEquals(result.getWidth() / 4, thumb.getWidth());
        assertTrue(new File(dir, look.originalImage).isFile());
        assertTrue(new File(dir, look.maskImage).isFile());
        String saved = activity.getSharedPreferences(activity.getString(R.string.shared_preference_data), 0)
                .getString("my_shade_saved_looks_data", "");
        // The stored JSON is checked only for the look's time stamp, with the JSON itself as the
        // failure message.
        assertTrue(saved, saved.contains(look.timeStamp));
    }

    @Test
    public void profileListsTheSavedLookSharesOpensAndDeletesIt() throws Exception {
        startWithColouredPhoto();
        saveShare(SaveShareDialog.SaveShareOption.SAVE_PROFILE);
        ProfileSaveData look = SavedLooks.savedLooks.get(0);
        tap(activity.dialog.findViewById(R.id.save_share_close));
        tab(BottomMenu.BottomMenuTab.PROFILE);
        RecyclerView list = activity.profileView.tabsRecycler;
        assertEquals(1, list.getAdapter().getItemCount());

        tap(list.getChildAt(0).findViewById(R.id.profile_save_share_button));
        // Sharing from a profile cell uses the same dialog; the other option starts a chooser
        // whose wrapped intent must carry a picture that decodes.
        option(SaveShareDialog.SaveShareOption.SHARE_OTHER);
        assertNotNull(decode(sharedFile(shadowOf(activity).getNextStartedActivity())));
        tap(activity.dialog.findViewById(R.id.save_share_close));

        // The cell's right button reopens the look on the try-on screen, with the saved look as
        // the working look.
        tap(list.getChildAt(0).findViewById(R.id.profile_button_right));
        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        assertEquals(VirtualMakeoverLayout.MakeoverState.HAIR_COLORING, activity.virtualMakeover.curState);
        assertEquals(look, activity.virtualMakeover.workingLookData);

        // another shade, saved again: the opened look is updated in place
        activity.bottomMenu.swatchRecycler.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        saveShare(SaveShareDialog.SaveShareOption.SAVE_PROFILE);
        // Saving an opened look returns to the profile screen, and the count stays at one.
        assertEquals(ScreenType.PROFILE, activity.currentScreen);
        assertEquals(1, SavedLooks.savedLooks.size());
        // The same look object now carries the new swatch, showing it was updated rather than
        // replaced.
        assertEquals(activity.bottomMenu.shadeIndexer.selectedSwatch, look.data);
        File dir = activity.getDir("profile_looks", Context.MODE_PRIVATE);
        assertEquals(decode(new File(dir, look.resultImage)).getWidth() / 4, decode(new File(dir, look.thumbImage)).getWidth());

        deleteFirstCell();
        assertEquals(0, SavedLooks.savedLooks.size());
        // Deleting removes all of the look's pictures and leaves an empty JSON array in
        // preferences.
        assertEquals(0, activity.getDir("profile_looks", Context.MODE_PRIVATE).list().length);
        assertEquals("[]", activity.getSharedPreferences(activity.getString(R.string.shared_preference_data), 0)
                .getString("my_shade_saved_looks_data", ""));
    }

    @Test
    public void savesThePictureToTheGalleryOnceStorageIsAllowed() throws Exception {
        startWithColouredPhoto();
        // Registered only now, so the save to the device goes through the provider above.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Storage is denied so the app has to ask; the first answer refuses it.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveShare(SaveShareDialog.SaveShareOption.SAVE_DEVICE);
        answerPermissions(false);
        // Three seconds with no insert shows that a refusal stops the save.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(resolver.getInsertStatements().isEmpty());

        tap(activity.dialog.findViewById(R.id.save_share_close));
        saveShare(SaveShareDialog.SaveShareOption.SAVE_DEVICE);
        // The second attempt asks only for storage, and this time it is granted.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, answerPermissions(true));
        waitFor(() -> !resolver.getInsertStatements().isEmpty());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The file path comes from the _data value the app put in its insert.
        File saved = new File(insert.getContentValues().getAsString("_data"));
        assertNotNull(decode(saved));
        // The toast names the saved file without .jpg and the folder it is in.
        assertEquals(activity.getString(com.selverel.utils.R.string.saved_to_disk, saved.getName().replace(".jpg", ""),
                saved.getParentFile().getName()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheWatermarkedPictureWithEachApp() throws Exception {
        startWithColouredPhoto();
        install("com.instagram.android");
        install("com.facebook.katana");
        install("com.android.mms");
        SaveShareDialog.SaveShareOption[] options = {SaveShareDialog.SaveShareOption.SHARE_INSTAGRAM,
                SaveShareDialog.SaveShareOption.SHARE_FACEBOOK, SaveShareDialog.SaveShareOption.SHARE_MESSAGING,
                SaveShareDialog.SaveShareOption.SHARE_OTHER};
        // Null for the other option: the chooser intent names no component.
        String[] targets = {"com.instagram.android", "com.facebook.katana", "com.android.mms", null};
        for (int i = 0; i < options.length; i++) {
            saveShare(options[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(targets[i], intent.getComponent() == null ? null : intent.getComponent().getPackageName());
            Bitmap shared = decode(sharedFile(intent));
            // the capture is blank (black); the watermark is light, in the bottom right corner
            assertTrue(Color.red(shared.getPixel(2, 2)) < 30);
            boolean watermark = false;
            // Looks in the bottom-right quarter for any pixel with red above 100, the light
            // watermark.
            for (int y = shared.getHeight() * 3 / 4; y < shared.getHeight(); y++) {
                for (int x = shared.getWidth() * 3 / 4; x < shared.getWidth(); x++) {
                    watermark |= Color.red(shared.getPixel(x, y)) > 100;
                }
            }
            assertTrue(watermark);
            // The dialog is closed after each share so the next option opens a fresh dialog.
            tap(activity.dialog.findViewById(R.id.save_share_close));
        }
    }

    @Test
    public void aNewScreenshotOffersTheShareDialog() throws Exception {
        startWithColouredPhoto();
        // the tutorial shows over the first coloured photo: the user steps through it
        View next = activity.tutorialView.getChildAt(activity.tutorialView.getChildCount() - 1);
        // At most ten clicks on the tutorial's last child, stopping as soon as the tutorial is
        // gone.
        for (int i = 0; i < 10 && activity.tutorialView.isShown(); i++) {
            next.performClick();
        }
        // An empty new file in the screenshots folder is enough to set off the app's screenshot
        // prompt.
        new FileOutputStream(new File(screenshots, "Screenshot_1.png")).close();
        waitFor(() -> activity.swatchHelper != null && activity.swatchHelper.isShowing());
        MyShadeDescriptionButton prompt = activity.swatchHelper.findViewById(R.id.my_shade_generic_dialog_content);
        assertEquals(activity.getString(R.string.screenshot_message), prompt.descriptionView.getText().toString());
        tap(prompt.button);
        assertTrue(activity.dialog.isShowing());
    }

    @Test
    public void profilePhotoFromTheCameraIsCroppedAndShownOnTheBanner() throws Exception {
        startWithColouredPhoto();
        tab(BottomMenu.BottomMenuTab.PROFILE);
        // Both permissions are denied first, so the camera choice has to request both of them
        // together.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(activity.findViewById(R.id.profile_edit_banner_button));
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo_camera).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                answerPermissions(true));

        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written to the EXTRA_OUTPUT path before the result is sent, since the app
        // reads the capture from there and the result carries no data.
        photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> activity.virtualMakeover.curState == VirtualMakeoverLayout.MakeoverState.CROP_NEW_PHOTO);
        cropAndPaintTheHair();

        tab(BottomMenu.BottomMenuTab.PROFILE);
        Bitmap banner = ((BitmapDrawable) activity.profileView.profileImageHolder.getDrawable()).getBitmap();
        // The banner shows the very bitmap held by the makeover's image data.
        assertEquals(activity.virtualMakeover.getImageData().getBitmap(), banner);
        assertTrue(new File(activity.getDir("profile", Context.MODE_PRIVATE), "my_shade_profile_image.png").isFile());
    }

    @Test
    public void profileShowsOnlyThisRegionsLooksAndSavedProductsAndDeletesThem() throws Exception {
        savedEarlier();
        startWithColouredPhoto();
        tab(BottomMenu.BottomMenuTab.PROFILE);
        ProfileListAdapter list = activity.profileView.tabsAdapter;
        // Only look 1, the US one, is listed, although both seeded looks are stored.
        assertEquals(1, list.getItemCount());
        assertEquals("1", list.profiles.get(0).timeStamp);
        deleteFirstCell();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.shared_preference_data), 0);
        // After the delete the stored looks hold only look 2.
        assertTrue(prefs.getString("my_shade_saved_looks_data", "").matches("\\[\\{\"ts\":\"2\".*\\}\\]"));
        for (String name : PICTURES) {
            // Look 1's four pictures are removed; look 2's remain.
            assertFalse(new File(activity.getDir("profile_looks", Context.MODE_PRIVATE), name + "1.png").exists());
            assertTrue(new File(activity.getDir("profile_looks", Context.MODE_PRIVATE), name + "2.png").exists());
        }

        // The saved-items tab shows only item 3, the US one, out of items 3 and 4.
        activity.profileView.categoryButtons.get(ProfileView.ProfileTab.SAVED_ITEMS.ordinal()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, list.getItemCount());
        assertEquals("3", list.profiles.get(0).timeStamp);
        deleteFirstCell();
        assertTrue(prefs.getString("my_shade_saved_items_data", "").matches("\\[\\{\"ts\":\"4\".*\\}\\]"));
    }

    @Test
    public void withNoShadeChosenSavingGivesTheAppsMessage() throws Exception {
        savedEarlier();
        // startWithPhoto picks no swatch, so nothing is coloured when saving.
        startWithPhoto();
        String noShade = activity.getString(R.string.error_no_product);
        saveShare(SaveShareDialog.SaveShareOption.SAVE_PROFILE);
        assertEquals(noShade, ShadowToast.getTextOfLatestToast());
        // Still two: only the seeded looks are held, none is added, and the count includes the UK
        // look that the profile hides.
        assertEquals(2, SavedLooks.savedLooks.size());
        tap(activity.dialog.findViewById(R.id.save_share_close));

        // Reset so the next check can only see a toast from the second attempt.
        ShadowToast.reset();
        tab(BottomMenu.BottomMenuTab.PROFILE);
        // The save/share dialog opened from the listed seeded look gives the same no-product
        // message for a device save.
        tap(activity.profileView.tabsRecycler.getChildAt(0).findViewById(R.id.profile_save_share_button));
        option(SaveShareDialog.SaveShareOption.SAVE_DEVICE);
        assertEquals(noShade, ShadowToast.getTextOfLatestToast());
    }
}
