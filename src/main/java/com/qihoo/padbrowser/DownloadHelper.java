package com.qihoo.padbrowser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Hands a download to Android's download service. The file goes to the public Downloads folder
 * under the name the URL, Content-Disposition and MIME type give it, which is also its title.
 */
public class DownloadHelper {
	/** The two flags are not used. */
	public static void startDownload(Activity activity, String url, String userAgent,
			String contentDisposition, String mimeType, boolean flag1, boolean flag2) {
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimeType);
		if (userAgent != null) {
			request.addRequestHeader("User-Agent", userAgent);
		}
		request.setTitle(fileName);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
