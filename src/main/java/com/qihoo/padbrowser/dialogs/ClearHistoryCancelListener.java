/*
 * Cancel button of the clear-history confirmation: cancels the dialog and records one cancel
 * event.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.DialogInterface;

import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

final class ClearHistoryCancelListener implements
		DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		// cancel() also fires any cancel listener before the dialog is dismissed.
		dialog.cancel();
        StatisticsManager.getInstance().record(
				EventKeys.HISTORY_CLEAR_ALL_CANCEL, 1);
	}

}
