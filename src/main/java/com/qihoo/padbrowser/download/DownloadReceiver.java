package com.qihoo.padbrowser.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.qihoo.padbrowser.download.ui.DownloadActivity;
import com.qihoo.padbrowser.update.UpdaterHelper;

/**
 * A click on a download notification opens the download centre. A finished download whose URL is
 * the stored update package URL opens it too, with the download's id, and the centre verifies
 * the package: the verification's dialog needs an Activity.
 */
public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent centre = new Intent(context, DownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
			boolean update = cursor.moveToFirst() && cursor.getString(
					cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)).equals(UpdaterHelper.getUpdateUrl(context));
			cursor.close();
			if (!update) {
				return;
			}
			centre.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		}
		context.startActivity(centre);
	}

	/** Opens the file of the cursor's download row with the app for its type; a package is installed. */
	public static void openDownload(Context context, Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(manager.getUriForDownloadedFile(id), manager.getMimeTypeForDownloadedFile(id))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
