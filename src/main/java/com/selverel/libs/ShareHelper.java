/*
 * Builds Android send intents that pass files, HTML or text to other apps. shareFile and shareHtml
 * fire general intents. shareFile shows the system chooser unless the intent already names a
 * package. The has*Target methods and the shareVia* wrappers match installed activities against a
 * fixed package-name prefix. shareToTarget fills an ACTION_SEND intent from the file and key-value
 * extras, pins it to a matching activity, and reports whether anything was launched.
 */
package com.selverel.libs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.selverel.utils.AppContext;
import com.selverel.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Contains methods for sharing images or html to other apps. */
public final class ShareHelper {
	static File tempFile = null;

	/**
	 * Fire off a share intent.
	 * @param activity current activity
	 * @param file file to share
	 * @param intent (optional) custom intent
	 * @param kvp (optional) key-value pairs (array size must be multiple of 2)
	 */
	public static void shareFile(Activity activity, File file, Intent intent, CharSequence... kvp) {
		// Without a caller intent a plain ACTION_SEND is used; a supplied intent keeps its own
		// action, type, extras and package.
		if(intent==null) {
			intent = new Intent(Intent.ACTION_SEND);
		}
		// The MIME type is derived only when the intent has none: "photo.JPG" gives image/jpeg,
		// "a.png" gives image/png, and any other extension is appended after "image/" as it is.
		if(intent.getType()==null) {
			String extension = FileUtils.getFileExtension(file.toString());
			if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
				intent.setType("image/jpeg");
			} else {
				intent.setType("image/"+extension);
			}
		}
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		if (kvp != null) {
			// Extras are read in pairs, with the even index cast to String as the key and the next
			// item as the value, so kvp must hold an even number of items.
			for (int i = 0; i < kvp.length; i+=2) {
				intent.putExtra((String)kvp[i], kvp[i+1]);
			}
		}
		// An intent already pinned to a package is launched directly; otherwise the system chooser
		// titled "Share" is shown.
		if(intent.getPackage()==null) {
			intent = Intent.createChooser(intent, "Share");
		}
		activity.startActivity(intent);
	}

	/**
	 * Share html and files
	 * @param activity current Activity
	 * @param files files to share
	 * @param subject (optional) Subject for intent
	 * @param htmlBody html to include as the message text
	 */
	public static void shareHtml(Activity activity, ArrayList<File> files,
	                             String subject, String htmlBody) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

		intent.setType("text/html");

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Html.fromHtml turns the markup into styled text, so receivers get formatted text rather
		// than raw tags.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));

		// Each file becomes a file: URI, and all of them go into one list under EXTRA_STREAM, as
		// the multiple-send action expects.
		ArrayList<Uri> uris = new ArrayList<Uri>(files.size());
		for(File file : files) {
			uris.add(Uri.fromFile(file));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		activity.startActivity(intent);
	}

	/**
	 * Reports whether any activity that accepts an image/jpeg send has a class name starting with
	 * the prefix. The match is on the activity class name, not its package, and the query runs
	 * through the application context.
	 */
	private static boolean hasShareTarget(String name) {
		boolean hasFb = false;
		Intent fbIntent = new Intent(Intent.ACTION_SEND);
		fbIntent.putExtra(Intent.EXTRA_TEXT, "abc");
		fbIntent.setType("image/jpeg");

		List<ResolveInfo> resInfo = AppContext.getContext().getPackageManager()
		                                      .queryIntentActivities(fbIntent,
		                                                             PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resInfo) {
			if (info.activityInfo.name.startsWith(name)) {
				hasFb = true;
				break;
			}
		}
		return hasFb;
	}

	public static boolean hasFacebookTarget () {
		return hasShareTarget("com.facebook");
	}

	public static boolean hasInstagramTarget() {
		return hasShareTarget("com.instagram");
	}

	public static boolean hasMmsTarget() {
		return hasShareTarget("com.android.mms");
	}

	private static boolean shareToTarget(Activity activity, String packageName, File file,
	                                     CharSequence... kvp) {
		boolean result = true;	// true if shared
		Intent intent = new Intent(Intent.ACTION_SEND);

		// if kvps are used, add them as extras
		if(kvp!=null && kvp.length>0){
			// A single item is taken as the message text, and an even count is read as key-value
			// pairs. Any other odd count throws before anything is launched.
			if(kvp.length == 1)
				intent.putExtra(Intent.EXTRA_TEXT, (kvp[0]));
			else if(kvp.length % 2 == 0)
				for(int i = 0; i<kvp.length; i+=2) {
					intent.putExtra((String)kvp[i], kvp[i+1]);
				}
			else
				throw new RuntimeException("CharSequence array size must be multiple of 2");
			// The order of the type settings matters: text/html for extras, then text/plain for
			// one target substring, then an image type whenever a real file is attached, each
			// later call overriding the earlier.
			intent.setType("text/html");
		}
		if(packageName.contains("twitter")) {
			intent.setType("text/plain");
		}
		if(file!=null && file.isFile()) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

			String extension = FileUtils.getFileExtension(file.toString());
			if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
				intent.setType("image/jpeg");
			} else {
				intent.setType("image/"+extension);
			}
		}

		// An empty prefix skips resolution and fires the implicit intent. Otherwise the intent is
		// sent only if some default activity's class name starts with the prefix, and when several
		// match, the last one found becomes the explicit target.
		boolean shareable = TextUtils.isEmpty(packageName);
		if(!shareable) {
			List<ResolveInfo> resInfo = AppContext.getContext().getPackageManager()
			                                      .queryIntentActivities(intent,
			                                                             PackageManager.MATCH_DEFAULT_ONLY);

			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.name.startsWith(packageName)) {
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					shareable = true;
				}
			}
		}
		if(shareable) {
			activity.startActivity(intent);
		}
		else {
			result = false;
		}
		return result;
	}
	public static void shareViaMms(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.android.mms", file, kvp);
	}
	public static void shareViaWhatsApp(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.whatsapp", file, kvp);
	}
	public static void shareViaKakaoTalk(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.kakao.talk", file, kvp);
	}
	public static void shareViaKakaoStory(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.kakao.story", file, kvp);
	}
	public static void shareViaWeibo(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.sina.weibo", file, kvp);
	}
	public static void shareViaWeChat(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.tencent.mm", file, kvp);
	}
	public static void shareViaLine(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "jp.naver.line", file, kvp);
	}
	public static void shareViaTwitter(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.twitter", file, kvp);
	}
	private static final String nullText = null;
	public static void shareViaFacebook(Activity activity, File file, CharSequence... kvp) {
		// The narrower prefix is tried first, and the broader prefix is retried only when nothing
		// matches it.
		if(!shareToTarget(activity, "com.facebook.katana", file, kvp))
			shareToTarget(activity, "com.facebook", file, kvp);
	}
	public static void shareViaInstagram(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.instagram", file, kvp);
	}
	public static void shareViaPinterest(Activity activity, File file, CharSequence... kvp) {
		shareToTarget(activity, "com.pinterest", file, kvp);
	}
}
