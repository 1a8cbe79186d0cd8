/*
 * Static helpers for storage size, the feedback URL, file extensions, opening a URL in this
 * browser, and the installed version code. Failures are caught and replaced with fallback values:
 * -1 for size and version code, and a placeholder version name in the URL.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.R;

import java.net.URLEncoder;

public class AppUtils {
	public static long getAvailableStorage() {
		long size;
		
		try {
			// The block count is cast to long before multiplying so large volumes do not overflow
			// int; e.g. 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is beyond int
			// range.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			size = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (Exception ex) {
			ex.printStackTrace();
			// -1 means the size could not be read, so callers must treat a negative result as
			// unknown rather than as zero space.
			size = -1;
		}
		
		return size;
	}
	
	public static String getFeedbackUrl(Context context) {
		String versionName = "unknow";
		try {
			// String.valueOf turns a null versionName into the text "null" before encoding;
			// encoding is needed because the value goes into a URL.
			versionName = URLEncoder.encode(String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName), "utf-8");
		} catch (Exception e) {
			Logger.logError("Exception", "NavigationPageView.getFeedbackUrlString throw exception, message: "+ e.getMessage());
		}
		
		// feedback_url is a format string that takes version, OS release and device model, in that
		// order.
		return context.getResources().getString(R.string.feedback_url,
				versionName, Build.VERSION.RELEASE, Build.MODEL);
	}
	
	public static String getFileExtension(String filename) {
		if (filename == null) 
			return "";
		// Returns an empty string when there is no dot or the name ends with one; e.g. "a.tar.gz"
		// gives "gz", "notes." gives "", and ".bashrc" gives "bashrc".
		if (filename.lastIndexOf(".") < 0 || filename.lastIndexOf(".") == filename.length() - 1) 
			return "";
		return filename.substring(filename.lastIndexOf(".") + 1);
	}
	
	public static final void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// The explicit component sends the intent straight to this app's BrowserActivity instead
		// of letting the system pick a handler.
		intent.setComponent(new ComponentName(context, BrowserActivity.class));
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
	
	public static final int getVersionCode(Context context){
		// Stays -1 if the package lookup throws NameNotFoundException.
		int code = -1;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
}
