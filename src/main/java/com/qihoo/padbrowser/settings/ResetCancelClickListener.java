/*
 * Handles the cancel button of the restore-defaults dialog: it closes the dialog, changes no
 * setting and adds one to today's RESTORE_DEFAULTS_CANCEL counter.
 */
package com.qihoo.padbrowser.settings;

import android.content.DialogInterface;

import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

class ResetCancelClickListener implements DialogInterface.OnClickListener {
	ResetCancelClickListener(ResetDefaultPreference preference) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		StatisticsManager.getInstance().record(EventKeys.RESTORE_DEFAULTS_CANCEL, 1);
	}
}
