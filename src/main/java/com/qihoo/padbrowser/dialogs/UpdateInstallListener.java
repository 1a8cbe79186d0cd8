/*
 * Install button of the update dialog: starts an APK download from the URL in UpdateInfo,
 * dismisses the dialog, resets the cancel count, records one confirm event and finishes the
 * activity.
 */
package com.qihoo.padbrowser.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.qihoo.padbrowser.DownloadHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.items.UpdateInfo;
import com.qihoo.padbrowser.update.UpdaterHelper;

final class UpdateInstallListener implements
		DialogInterface.OnClickListener {
	final Activity activity;
	final UpdateInfo updateInfo;

	UpdateInstallListener(Activity activity,
			UpdateInfo info) {
		this.activity = activity;
		updateInfo = info;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The MIME type marks the download as an Android package archive.
		DownloadHelper.startDownload(activity, updateInfo.getApkUrl(), null, null,
				"application/vnd.android.package-archive", false, false);
		dialog.dismiss();
        // Resetting to 0 clears the count that UpdateCancelListener builds up.
        UpdaterHelper.setUpdateCancelTime(activity, 0);
        StatisticsManager.getInstance().record(
				EventKeys.CHECK_UPDATE_CONFIRM, 1);
        // The activity finishes right after the download is handed to DownloadHelper.
        activity.finish();
	}
}
