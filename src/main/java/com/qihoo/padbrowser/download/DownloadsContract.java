package com.qihoo.padbrowser.download;

import android.net.Uri;

/**
 * The rows of Android's download service for this app's downloads. A row by id has "_data", the
 * file's path, and takes "control": 1 pauses the download, 0 lets it run.
 */
public final class DownloadsContract {
	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
}
