/*
 * The update dialog's decline button: dismisses the dialog, records one cancel event, and adds one
 * to the stored cancel count.
 */
package com.qihoo.padbrowser.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.update.UpdaterHelper;

final class UpdateCancelListener implements
		DialogInterface.OnClickListener {
	final Activity activity;

	UpdateCancelListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
        StatisticsManager.getInstance().record(
				EventKeys.CHECK_UPDATE_CANCEL, 1);
        // A read, add one, then write; e.g. a stored 2 becomes 3. The install button resets the
        // count to 0.
        int times = UpdaterHelper.getUpdateCancelTime(activity) + 1;
        Logger.logDebug("UpdaterHelper", "update cancel times  :  " + times);
        UpdaterHelper.setUpdateCancelTime(activity, times);
	}
}
