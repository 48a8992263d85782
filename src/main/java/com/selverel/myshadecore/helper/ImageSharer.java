/*
 * Turns the bitmap from a ShareBitmapProvider into a JPEG file or gallery photo and hands it to
 * ShareHelper or the media store. Each share entry sets an action code in state and calls
 * runPendingAction. If no file is ready for that action, it renders and writes the bitmap, and
 * onImageSaved records the file and re-enters the method matching state. That second
 * runPendingAction returns false, so the ShareHelper call runs. Files are kept between calls and
 * reused until they vanish from disk or reset forgets them.
 */
package com.selverel.myshadecore.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.selverel.libs.ShareHelper;
import com.selverel.libs.file.FileCache;
import com.selverel.libs.photosave.SavePhotoTask;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.ThreadUtil;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.UiUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Saves images to the gallery and shares them with other apps.
 */
public class ImageSharer implements SavePhotoTask.ImageSavedListener {
	final String TAG = ImageSharer.class.getSimpleName();
	/**
	 * Directory cache named "ImageSharer" that receives every share JPEG written by
	 * saveBitmapToFile.
	 */
	FileCache shareDir;
	/**
	 * Last JPEG written for a share action; reused while the file still exists.
	 */
	File shareFile;
	/**
	 * File reported back for ACTION_SAVE; runPendingAction drops it once it is gone from disk.
	 */
	File savedFile;
	Activity activity;
	/**
	 * JPEGs for ACTION_MULTI_IMAGE. If any one is missing or fails to write, the whole list is
	 * cleared, so the set is rebuilt together.
	 */
	ArrayList<File> pendingFiles;

	ShareBitmapProvider bitmapProvider;
	/**
	 * Set only for the duration of one public share call and nulled right after, so nested calls
	 * inside that call see it.
	 */
	CharSequence[] extraText;
	String subject;
	String title;
	Intent pendingIntent;
	/**
	 * Holds one ShareAction code. Its default of 0 is treated like ACTION_SAVE by onImageSaved,
	 * which leads to a media scan rather than a share.
	 */
	int state;
	/**
	 * When true, the multi-image action asks the provider for a list; otherwise it wraps the
	 * single share bitmap.
	 */
	boolean useMultipleBitmaps;
	private String appName;
	// Caption passed along when saving an image.
	String caption;

	public static final class ShareAction {
		public static final int ACTION_TEXT = 1;
		public static final int ACTION_EMAIL = 2;
		public static final int ACTION_SMS = 3;
		public static final int ACTION_DEFAULT = 4;
		public static final int ACTION_TWITTER = 5;
		public static final int ACTION_MULTI_IMAGE = 6;
		public static final int ACTION_CHOOSER = 7;
		public static final int ACTION_SAVE = 8;
		public static final int ACTION_SOCIAL = 9;
		public static final int ACTION_FACEBOOK = 10;
		public static final int ACTION_PRINT = 11;
		public static final int ACTION_CLIPBOARD = 12;
		public static final int ACTION_MESSENGER = 13;
		public static final int ACTION_BLUETOOTH = 14;
		public static final int ACTION_OTHER = 15;
		private static final int[] ALL_ACTIONS = { ACTION_TEXT, ACTION_EMAIL,
				ACTION_SMS, ACTION_DEFAULT, ACTION_TWITTER,
				ACTION_MULTI_IMAGE, ACTION_CHOOSER, ACTION_SAVE,
				ACTION_SOCIAL, ACTION_FACEBOOK, ACTION_PRINT,
				ACTION_CLIPBOARD, ACTION_MESSENGER, ACTION_BLUETOOTH,
				ACTION_OTHER };

		protected ShareAction() {
		}
	}
	
	/** Supplies the bitmaps to share. */
	public static interface ShareBitmapProvider {
		public Bitmap getShareBitmap();

		public ArrayList<Bitmap> getShareBitmaps();
	}

	/**
	 * appName is fixed and passed to BitmapUtils.savePhoto; the multi-image list mode starts off.
	 */
	public ImageSharer(String caption, Activity activity,
			ShareBitmapProvider bitmapProvider) {
		this.shareDir = new FileCache("ImageSharer");
		this.activity = activity;
		this.caption = caption;
		this.bitmapProvider = bitmapProvider;
		this.appName = "PhotoApp";
		this.pendingFiles = new ArrayList<File>();
		this.useMultipleBitmaps = false;
	}

	private static boolean canShare() {
		// Share methods that check this return silently when the device has no network connection.
		return DeviceInfo.isNetworkConnected();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 95 into shareDir, named from elapsed realtime (e.g.
	 * "share123456.jpg"). On failure it deletes the partial file, shows a toast and returns null.
	 */
	private File saveBitmapToFile(Bitmap bitmap) {
		File result = null;
		
		String fileName = "share" + SystemClock.elapsedRealtime() + ".jpg";
		
		if (fileName.contains("/")) {
			throw new RuntimeException("name cannot contain '/' chars");
		}
		if (!shareDir.directory.exists()) {
			shareDir.directory.mkdirs();
		}
		File file = new File(shareDir.directory, fileName);
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(file);
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (FileNotFoundException e) {
			saved = false;
		}
		
		// closeQuietly accepts null, which is what out holds when the stream could not be opened.
		org.apache.commons.io.IOUtils.closeQuietly(out);
		
		if (saved) {
			result = file;
		} else {
			file.delete();
			UiUtils.showToast("Error sharing");
		}
		
		return result;
	}
	
	/**
	 * Returns false only when a file for the current state already exists, meaning the caller
	 * should share it now. Returns true when it did the work itself or gave up on a null bitmap,
	 * and the caller must not share.
	 */
	private boolean runPendingAction() {
		boolean result = false;

		// References to files deleted from disk are dropped so the next check regenerates them.
		if (savedFile != null && !savedFile.exists())
			savedFile = null;

		if (shareFile != null && !shareFile.exists())
			shareFile = null;

		if (pendingFiles.size() > 0) {
			boolean deletedFiles = false;
			for (File f : pendingFiles) {
				if (!f.exists()) {
					deletedFiles = true;
					break;
				}
			}

			if (deletedFiles)
				pendingFiles.clear();
		}

		// True when no usable file exists for the current state. A saved file only counts for
		// ACTION_SAVE, shareFile for the single-file actions, and pendingFiles for
		// ACTION_MULTI_IMAGE.
		if (!(savedFile != null && state == ShareAction.ACTION_SAVE)
				&& !(shareFile != null && (state == ShareAction.ACTION_TEXT
						|| state == ShareAction.ACTION_EMAIL
						|| state == ShareAction.ACTION_SMS
						|| state == ShareAction.ACTION_TWITTER
						|| state == ShareAction.ACTION_CHOOSER
						|| state == ShareAction.ACTION_FACEBOOK
						|| state == ShareAction.ACTION_PRINT
						|| state == ShareAction.ACTION_CLIPBOARD
						|| state == ShareAction.ACTION_MESSENGER
						|| state == ShareAction.ACTION_BLUETOOTH || state == ShareAction.ACTION_OTHER || state == ShareAction.ACTION_SOCIAL))
				&& !(pendingFiles.size() > 0 && state == ShareAction.ACTION_MULTI_IMAGE)) {

			if (state == ShareAction.ACTION_MULTI_IMAGE) {

				ArrayList<Bitmap> bitmaps = null;

				if (useMultipleBitmaps) {
					bitmaps = bitmapProvider.getShareBitmaps();
				} else {
					Bitmap bitmap = bitmapProvider.getShareBitmap();

					bitmaps = new ArrayList<Bitmap>();
					bitmaps.add(bitmap);
				}

				// Only the list path can yield null here; a single null bitmap still lands in the
				// list.
				if (bitmaps == null) {
					// If this came back as null, something is wrong with generating a bitmap.
					result = true;
					return result;
				}
				
				for (Bitmap bitmap : bitmaps) {
					File file = saveBitmapToFile(bitmap);
					if (file != null)
						pendingFiles.add(file);
					else {
						// One failed write discards every file from this batch, so a retry starts
						// from scratch.
						pendingFiles.clear();
						
						return true;
					}
				}

				// Sharing several images needs both a network connection and an email-capable
				// device; otherwise the files are kept but nothing is sent.
				if (canShare()) {
					String s = subject;
					String t = title;

					if (DeviceInfo.canSendEmail()) {
						state = ShareAction.ACTION_MULTI_IMAGE;
						this.subject = s;
						this.title = t;
					
						// pendingFiles is now non-empty and state is ACTION_MULTI_IMAGE, so this
						// nested call returns false and the files go to shareHtml. Subject and
						// title are cleared afterwards.
						result = runPendingAction();
						if (!result) {
							ShareHelper.shareHtml(activity, pendingFiles, s, t);
							this.subject = null;
							this.title = null;
						}
					}
				}
			} else {
				Bitmap bitmap = bitmapProvider.getShareBitmap();
				// A null bitmap stops the action without touching any files; the provider is left
				// to report the problem.
				if (bitmap == null) {
					// If this came back as null, something is wrong with generating a bitmap. Just don't operate
					// and let the bitmap provider handle it.
					result = true;
					return result;
				}
				
				// Saving goes through BitmapUtils.savePhoto with this as listener. Every other
				// action writes to shareDir and calls onImageSaved directly, which re-enters the
				// share.
				if (state == ShareAction.ACTION_SAVE) {
					BitmapUtils.savePhoto(activity, bitmap, caption, this, appName);
				} else {
					File file = saveBitmapToFile(bitmap);
					if (file != null) {
						onImageSaved(file);
					}
				}
			}

			// Reaching here means work was started, so the caller skips its own share call.
			result = true;
		}

		return result;
	}

	/**
	 * Chooser share; pendingIntent is consumed by this one share and then cleared.
	 */
	private void shareFileWithIntent() {
		state = ShareAction.ACTION_CHOOSER;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareFile(activity, shareFile, pendingIntent, extraText);
			pendingIntent = null;
		}
	}

	/**
	 * Like every private share method below, it sets a state code that onImageSaved maps back to
	 * this same method. After the file exists it makes one ShareHelper call with shareFile and
	 * extraText.
	 */
	private void shareViaEmail() {
		state = ShareAction.ACTION_TWITTER;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaFacebook(activity, shareFile, extraText);
		}
	}
	

	private void shareViaSms() {
		state = ShareAction.ACTION_SMS;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaTwitter(activity, shareFile, extraText);
		}
	}


	private void shareTextToApp() {
		state = ShareAction.ACTION_TEXT;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaInstagram(activity, shareFile, extraText);
		}
	}

	private void shareViaSocial() {
		state = ShareAction.ACTION_FACEBOOK;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaWeChat(activity, shareFile, extraText);
		}
	}

	private void shareViaTwitter() {
		state = ShareAction.ACTION_PRINT;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaWeibo(activity, shareFile, extraText);
		}
	}

	private void shareViaChooser() {
		state = ShareAction.ACTION_CLIPBOARD;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaKakaoTalk(activity, shareFile, extraText);
		}
	}
	
	private void shareViaPrint() {
		state = ShareAction.ACTION_MESSENGER;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaKakaoStory(activity, shareFile, extraText);
		}
	}
	
	private void shareViaClipboard() {
		state = ShareAction.ACTION_EMAIL;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaPinterest(activity, shareFile, extraText);
		}
	}
	
	private void shareViaMessenger() {
		state = ShareAction.ACTION_SOCIAL;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaLine(activity, shareFile, extraText);
		}
	}
	
	private void shareViaBluetooth() {
		state = ShareAction.ACTION_BLUETOOTH;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaWhatsApp(activity, shareFile, extraText);
		}
	}
	
	private void shareToOther() {
		state = ShareAction.ACTION_OTHER;
		boolean hasFiles = runPendingAction();
		if (!hasFiles) {
			ShareHelper.shareViaMms(activity, shareFile, extraText);
		}
	}

	/*************************** Public Functions **************************/
	public final void saveToGallery() {
		// Not gated on network, since it only writes to the gallery.
		state = ShareAction.ACTION_SAVE;
		runPendingAction();
	}

	/**
	 * Unlike the three methods below, this share is not gated on network connectivity.
	 */
	public final void shareWithText(CharSequence... extraText) {
		this.extraText = extraText;
		shareFileWithIntent();
		this.extraText = null;
	}

	public final void shareTextToApp(CharSequence... extraText) {
		// Does nothing at all when offline; extraText is never stored.
		if (canShare()) {
			this.extraText = extraText;
			shareTextToApp();
			this.extraText = null;
		}
	}

	public final void shareImageAndText(CharSequence... extraText) {
		if (canShare()) {
			this.extraText = extraText;
			shareViaEmail();
			this.extraText = null;
		}
	}

	public final void shareToOtherWithText(CharSequence... extraText) {
		if (canShare()) {
			this.extraText = extraText;
			shareToOther();
			this.extraText = null;
		}
	}
	
	/******************************* Utility Functions **********************/
	public final void reset() {
		// Forgets all cached files so the next action re-renders the bitmap; files already on disk
		// are not deleted.
		savedFile = null;
		shareFile = null;
		pendingFiles.clear();
	}

	/*************************** Implement Interface **********************/
	@Override
	public final void onImageSaved(File imageFile) {
		// The new file goes to savedFile for ACTION_SAVE, or to shareFile for any single-file
		// share action.
		if (state == ShareAction.ACTION_SAVE)
			this.savedFile = imageFile;
		else if (state == ShareAction.ACTION_TEXT
				|| state == ShareAction.ACTION_EMAIL
				|| state == ShareAction.ACTION_SMS
				|| state == ShareAction.ACTION_TWITTER
				|| state == ShareAction.ACTION_CHOOSER
				|| state == ShareAction.ACTION_FACEBOOK
				|| state == ShareAction.ACTION_PRINT
				|| state == ShareAction.ACTION_CLIPBOARD
				|| state == ShareAction.ACTION_MESSENGER
				|| state == ShareAction.ACTION_BLUETOOTH || state == ShareAction.ACTION_OTHER
				|| state == ShareAction.ACTION_SOCIAL)
			this.shareFile = imageFile;

		// Each branch calls a method that sets the same state again, so only one branch matches.
		// Inside it, runPendingAction now finds shareFile and the ShareHelper call runs.
		if (state != 0
				&& state != ShareAction.ACTION_SAVE) {

			if (state == ShareAction.ACTION_TEXT)
				shareTextToApp();
			if (state == ShareAction.ACTION_EMAIL)
				shareViaClipboard();
			if (state == ShareAction.ACTION_SMS)
				shareViaSms();
			if (state == ShareAction.ACTION_TWITTER)
				shareViaEmail();
			if (state == ShareAction.ACTION_CHOOSER)
				shareFileWithIntent();
			if (state == ShareAction.ACTION_SOCIAL)
				shareViaMessenger();
			if (state == ShareAction.ACTION_FACEBOOK)
				shareViaSocial();
			if (state == ShareAction.ACTION_PRINT)
				shareViaTwitter();
			if (state == ShareAction.ACTION_MESSENGER)
				shareViaPrint();
			if (state == ShareAction.ACTION_CLIPBOARD)
				shareViaChooser();
			if (state == ShareAction.ACTION_BLUETOOTH)
				shareViaBluetooth();
			if (state == ShareAction.ACTION_OTHER)
				shareToOther();
			
			

			// After a share, expired files in shareDir are removed.
			shareDir.deleteExpired();
		} else {
			//Save 
			//Scan new file
			Context context = activity;
			
			// From KitKat on, the file is both announced to the media scanner and inserted as a
			// MediaStore image row.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Uri fileUri = Uri.fromFile(imageFile);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(fileUri);
				context.sendBroadcast(intent);
				
				
				ContentValues image = new ContentValues();
				image.put(MediaStore.Images.Media.TITLE, imageFile.getName());
				image.put(MediaStore.Images.Media.DESCRIPTION,"Saved Image");
				image.put(MediaStore.Images.Media.DATE_TAKEN,System.currentTimeMillis());
				// Bucket id is the hash of the lower-cased parent folder path; the bucket display
				// name is the parent folder name.
				image.put(MediaStore.Images.ImageColumns.BUCKET_ID, imageFile.getParentFile().toString().toLowerCase(Locale.US).hashCode());
				image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, imageFile.getParentFile().getName());

				// The "_data" column points the new row at the absolute file path.
				image.put("_data", imageFile.getAbsolutePath());
				context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
			} else {
				// On older versions only the scan broadcast is sent, and only from the main
				// thread; any other thread gets a RuntimeException.
				if (ThreadUtil.isMainThread()) {
					Uri fileUri = Uri.fromFile(imageFile);
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(fileUri);
					context.sendBroadcast(intent);
				} else {
					throw new RuntimeException("Save Image: save operation is not on UI thread");
				}
			}
		}
	}
}
