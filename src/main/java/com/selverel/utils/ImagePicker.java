/*
 * Lets an activity pick an image through a gallery app and turns the returned Uri into a readable
 * local file path. pickImage starts the picking activity under a code from requestCodeFor, and
 * getUriFromIntent pulls the Uri out of the result. A LoadTask then shows a cancelable progress
 * dialog, runs a ResolveTask in the background and hands the path, or null, to the listener.
 * ResolveTask repeats PathResolveTask, which tries a shared static cache, a direct path, the media
 * store columns and finally a DownloadTask copy into the app cache. Tasks nest through
 * executeAsSubTask and check isCancelled between steps.
 */
package com.selverel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.selverel.libs.RequestCodes;
import com.selverel.libs.task.BackgroundTask;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;

public class ImagePicker {
	final static String TAG = ImagePicker.class.getSimpleName();

	public Activity activity;
	public Intent intent;
	/**
	 * The constructor always replaces this value, with a code from requestCodeFor or 0 when there
	 * is no activity.
	 */
	public int requestCode = RequestCodes.getCode(this);

	Handler handler = new Handler(Looper.getMainLooper());
	ProgressDialog progressDialog;
	public boolean cancelable = true;
	public boolean logErrors = true;

	public interface ResultListener {
		public void onResult(String result);
	}

	public ResultListener listener;

	/**
	 * Keys the code on the listener alone when the activity is its own listener, otherwise on
	 * both. pickImage uses this same call, so the code it starts with matches that of a picker
	 * built with the same pair.
	 */
	public static int requestCodeFor(Activity activity, Object listener) {
		if (activity == listener) {
			return RequestCodes.getCode(ImagePicker.class, listener);
		} else {
			return RequestCodes.getCode(ImagePicker.class, activity, listener);
		}
	}

	public ImagePicker(Activity activity, Object listener) {
		this.activity = activity;
		if (activity != null) {
			this.requestCode = requestCodeFor(activity, listener);
		} else {
			requestCode = 0;
		}
	}

	/**
	 * Returns false and shows a toast when no app handles an image GET_CONTENT intent. With one
	 * handler the intent starts directly; with several, a titled chooser is shown first.
	 */
	public static boolean pickImage(Activity activity, Object listener) {
		final Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		int numApps = DeviceInfo.countIntentHandlers(intent);
		boolean ok = false;
		if (numApps == 0) {
			UiUtils.showToast("You don't have any gallery app");
		} else {
			Intent chooser;
			if (numApps > 1) {
				final String chooserTitle = activity.getString(R.string.select_picture);
				chooser = Intent.createChooser(intent, chooserTitle);
			} else {
				chooser = intent;
			}
			activity.startActivityForResult(chooser, requestCodeFor(activity, listener));
			ok = true;
		}

		return ok;
	}

	final void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Cleared even when already null, so the next LoadTask passes the null check in
		// onPreExecute.
		progressDialog = null;
	}

	public static Uri swapGalleryAuthority(Uri uri) {
		if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
			uri = Uri.parse(uri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
		} else {
			uri = Uri.parse(uri.toString().replace("com.google.android.gallery3d", "com.android.gallery3d"));
		}
		return uri;
	}

	/**
	 * Prefers the Intent's data Uri and otherwise falls back to EXTRA_STREAM. A Uri extra is taken
	 * as is, and a List extra gives its first element. A null Intent, missing extras or any other
	 * extra type give null.
	 */
	public static Uri getUriFromIntent(Intent data) {
		Uri uri;
		if (data == null) {
			uri = null;
		} else {
			uri = data.getData();
			if (uri == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Object extra = bundle.get(Intent.EXTRA_STREAM);
					try {
						if (extra instanceof Uri) {
							uri = (Uri) extra;
						} else if (extra instanceof List<?>) {
							List<Uri> extraList = (List<Uri>) extra;
							uri = extraList.get(0);
						}
					} catch (ClassCastException e) {
						uri = null;
					}
				}
			}
		}
		return uri;
	}

	public static ResolveTask createResolver(Uri uri) {
		return new ResolveTask(uri);
	}

	/**
	 * Start this only after listener is set and while the picker shows no progress dialog;
	 * onPreExecute throws in either other case.
	 */
	public final class LoadTask extends BackgroundTask {
		Uri uri;
		boolean showProgress;
		final ImagePicker owner = ImagePicker.this;

		public LoadTask(Uri uri) {
			this.uri = uri;
			showProgress = true;
		}

		@Override
		protected final void onPreExecute() {
			if (ImagePicker.this.listener == null) {
				throw new RuntimeException("no listener for results, calling this function is useless");
			}
			if (showProgress) {
				ImagePicker picker = ImagePicker.this;
				CancelRunnable cancelAction = new CancelRunnable(this);
				if (picker.progressDialog != null) {
					throw new RuntimeException("progress dialog should be null");
				}
				String message = AppContext.getContext().getString(R.string.loading);
				// Cancelling this dialog runs CancelRunnable through CancelListener, which cancels
				// this task and dismisses the dialog.
				picker.progressDialog = ProgressDialog.show(picker.activity, "", message, true, true,
						new CancelListener(picker, cancelAction));
			}
		}

		@Override
		protected final Object doInBackground() {
			ResolveTask task = ImagePicker.createResolver(uri);
			task.executeAsSubTask(this);
			return (String) task.getSubed();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The path is null when resolution was cancelled or every fallback returned null; the
			// listener receives it either way.
			String filePath = (String) result;
			ImagePicker picker = ImagePicker.this;
			picker.dismissDialog();
			picker.listener.onResult(filePath);
		}
	}

	/**
	 * Resolves one Uri by trying, in order, the shared cache, FileUtils.getPathFromUri with a
	 * readability check, the media store DATA and DISPLAY_NAME columns, and a download. resolved
	 * tells ResolveTask whether the returned path is final.
	 */
	private static final class PathResolveTask extends BackgroundTask {
		Uri uri;
		boolean resolved = false;

		public PathResolveTask(Uri uri) {
			this.uri = uri;
		}

		@Override
		protected final Object doInBackground() {
			return resolvePath();
		}

		private String resolvePath() {
			Cursor cursor = null;
			String filePath = null;

			filePath = pathCache.getCachedPath(uri.toString());
			if (filePath != null) {
				resolved = true;
				return filePath;
			}

			filePath = FileUtils.getPathFromUri(uri);
			if (isCancelled()) {
				resolved = true;
				return null;
			}
			try {
				// Opening and closing the stream only proves the path is readable; on failure the
				// code falls through to the content query.
				InputStream input = new FileInputStream(filePath);
				input.close();
				resolved = true;
				return filePath;
			} catch (FileNotFoundException e1) {
			} catch (IOException e1) {
			}
			if (isCancelled()) {
				return null;
			}

			final String dataColumn = MediaColumns.DATA;
			final String displayNameColumn = MediaColumns.DISPLAY_NAME;
			final String[] imageProjection = {
					dataColumn,
					displayNameColumn,
			};

			try {
				Context context = AppContext.getContext();
				ContentResolver contentResolver = context.getContentResolver();

				cursor = contentResolver.query(uri, imageProjection, null, null, null);
				if (isCancelled()) {
					throw new CancellationException();
				}

				// Runs at most once; break leaves the block so the code after it can check
				// cancellation and reach the download fallback.
				while (true) {
					if (cursor != null && (cursor.getCount() > 0)) {
						cursor.moveToFirst();

						if (isCancelled()) {
							throw new CancellationException();
						}

						int dataColumnIndex = cursor.getColumnIndex(dataColumn);
						if (isCancelled()) {
							throw new CancellationException();
						}

						boolean checkDataColumn = true;
						if (uri.toString().startsWith("content://com.google.android.gallery3d")
								|| uri.toString().startsWith("content://com.android.gallery3d.provider")) {
							// Gallery provider content is copied instead of read through the data column
							checkDataColumn = false;
							int displayNameColumnIndex = cursor.getColumnIndex(displayNameColumn);
							if (isCancelled()) {
								throw new CancellationException();
							}
							if (displayNameColumnIndex != -1) {
								// Closed before the subtask so the cursor is not held during the
								// copy; the finally block closes it again.
								cursor.close();

								Uri tempUri = uri;
								DownloadTask task = new DownloadTask(tempUri);
								task.executeAsSubTask(this);
								filePath = (String) task.getSubed();
								resolved = true;
								return filePath;
							}
						}

						if (checkDataColumn) {
							if (dataColumnIndex != -1) {
								filePath = cursor.getString(dataColumnIndex);
								cursor.close();
								if (filePath != null) {
									// The DATA value goes to a nested ResolveTask. resolved stays
									// false here, so the enclosing ResolveTask also runs another
									// pass on the returned path.
									Uri tempUri = Uri.parse(filePath);
									ResolveTask task = createResolver(tempUri);
									task.executeAsSubTask(this);
									filePath = (String) task.getSubed();
									return filePath;
								}
							}
						}
					}

					break;
				}
				if (isCancelled()) {
					throw new CancellationException();
				}

			}
			catch (CancellationException e) {
				resolved = true;
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Reached when the query gave no row or no usable column; DownloadTask then copies the
			// content itself.
			if ((uri != null) && !TextUtils.isEmpty(uri.toString())) {
				Uri tempUri = uri;
				DownloadTask task = new DownloadTask(tempUri);
				task.executeAsSubTask(this);
				filePath = (String) task.getSubed();
				resolved = true;
				return filePath;
			}
			resolved = true;
			return null;
		}
	}

	/**
	 * Rejects a null or empty Uri in its constructor. It repeats PathResolveTask on each returned
	 * path until a pass marks its result resolved or returns null.
	 */
	public static final class ResolveTask extends BackgroundTask {
		Uri uri;

		public ResolveTask(Uri uri) {
			this.uri = uri;
			if ((this.uri == null) || TextUtils.isEmpty(this.uri.toString())) {
				throw new IllegalArgumentException("Selected image is corrupted");
			}
		}

		@Override
		protected final Object doInBackground() {
			String filePath = uri.toString();
			PathResolveTask task;
			do {
				Uri currentUri = Uri.parse(filePath);
				task = new PathResolveTask(currentUri);
				task.executeAsSubTask(this);
				if (isCancelled()) {
					return null;
				}
				filePath = (String) task.getSubed();
			} while ((filePath != null) && !task.resolved);
			return filePath;
		}
	}

	/**
	 * Copies a Uri's content into downloads under the app cache dir in up to three attempts. http
	 * and https go through URL; other schemes go through the ContentResolver.
	 */
	public static final class DownloadTask extends BackgroundTask {
		Uri uri;
		int retries;
		String filePath = null;

		public DownloadTask(Uri uri) {
			this.uri = uri;
			this.retries = 3;
			if (filePath == null) {
				// There is one random name per task, so each retry overwrites the same file.
				filePath = UUID.randomUUID().toString();
			}
		}

		@Override
		protected final Object doInBackground() {
			// A failed attempt returns null and costs one retry, so after three nulls the result
			// is null. Cancellation ends the loop at once.
			while ((retries > 0) && !isCancelled()) {
				String result = downloadToFile();
				if (result != null) {
					return result;
				} else {
					retries--;
				}
			}
			return null;
		}

		private String downloadToFile() {
			if (retries < 0) {
				throw new IndexOutOfBoundsException("retry is negative? " + retries);
			}

			File appCacheDir = FileUtils.getAppCacheDir();
			File downloads = new File(appCacheDir, "downloads");

			Context context = AppContext.getContext();

			if (isCancelled()) {
				return null;
			}

			if (!downloads.exists()) {
				downloads.mkdirs();
			}

			File file = new File(downloads, filePath);

			String tempResult = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				String uriString = uri.toString();
				if (uriString.startsWith("http://") || uriString.startsWith("https://")) {
					inputStream = new URL(uri.toString()).openStream();
				} else {
					inputStream = context.getContentResolver().openInputStream(uri);
				}
				if (isCancelled()) {
					// InterruptedIOException is an IOException, so it lands in the catch below and
					// the attempt returns null.
					throw new InterruptedIOException("canceled");
				}
				outputStream = new FileOutputStream(file);

				if (isCancelled()) {
					throw new InterruptedIOException("canceled");
				}
				IOUtils.copy(inputStream, outputStream);

				outputStream.close();
				inputStream.close();

				tempResult = file.getAbsolutePath();
			} catch (FileNotFoundException e) {
				// retry with the other gallery authority
				uri = ImagePicker.swapGalleryAuthority(uri);
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} finally {
				IOUtils.closeQuietly(outputStream);
				IOUtils.closeQuietly(inputStream);
			}

			return tempResult;
		}
	}

	static final class PathCache {
		LruCache<String, String> cache = new PathLruCache(this);

		/**
		 * Synchronized because the single static instance is read from background resolve tasks.
		 */
		synchronized public final String getCachedPath(String uriString) {
			String path = cache.get(uriString);
			if (path != null) {
				boolean refresh = false;
				if (!path.startsWith("file://") && !path.startsWith("/")) {
					refresh = path.indexOf(":") >= 0;
				}
				boolean assetExists = false;
				if (refresh) {
					// check if local asset exists
					if (path.startsWith("asset://")) {
						if (FileUtils.assetDirExists(path) || FileUtils.assetFileExists(path)) {
							assetExists = true;
						}
					}
				} else {
					// check if local file exists
					File file = new File(FileUtils.stripUriScheme(path));
					assetExists = file.exists();
				}

				if (!assetExists) {
					cache.remove(uriString);
					path = null;
				}
			}
			return path;
		}

	}

	/**
	 * Static, so every picker and resolve task shares one cache.
	 */
	private static PathCache pathCache = new PathCache();

}
