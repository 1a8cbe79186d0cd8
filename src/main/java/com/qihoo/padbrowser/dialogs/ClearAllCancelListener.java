/*
 * Cancel button of the clear-data dialog: records one cancel event and dismisses the dialog held
 * from construction.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.DialogInterface;

import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.settings.CustomDialog;

final class ClearAllCancelListener implements
		DialogInterface.OnClickListener {
	final CustomDialog dialog;

	ClearAllCancelListener(CustomDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialog,int which) {
		StatisticsManager.getInstance().record(
				EventKeys.CLEAR_TRACES_CANCEL, 1);
		// Dismissing fires the dismiss listener that createClearDataDialog sets on this dialog.
		this.dialog.dismiss();
	}
}
