/*
 * A lazily created singleton: pause and resume both go through setControl, which writes the
 * control column of the row whose id is appended to DownloadsContract's URI, while remove goes
 * through the DownloadManager system service.
 */
package com.qihoo.padbrowser.download;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.qihoo.padbrowser.env.AppEnv;

/**
 * Pauses, resumes and removes downloads of Android's download service.
 */
public class DownloadController {
	private static DownloadController instance;

	public static synchronized DownloadController getInstance() {
		if (instance == null) {
			instance = new DownloadController();
		}
		return instance;
	}

	public void pause(long id) {
		// Per DownloadsContract, control 1 pauses the download; resume writes 0 to let it run.
		setControl(id, 1);
	}

	public void resume(long id) {
		setControl(id, 0);
	}

	/** Removes the downloads and their files. */
	public void remove(long[] ids) {
		((DownloadManager) AppEnv.getContext().getSystemService(Context.DOWNLOAD_SERVICE)).remove(ids);
	}

	private void setControl(long id, int control) {
		ContentValues values = new ContentValues();
		values.put("control", control);
		AppEnv.getContext().getContentResolver().update(
				ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, id), values, null, null);
	}
}
