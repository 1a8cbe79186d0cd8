/*
 * Cancel button of the logout confirmation: records one logout-cancel event, then cancels the
 * dialog.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.DialogInterface;

import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

final class ExitAccountCancelListener implements DialogInterface.OnClickListener {

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		StatisticsManager.getInstance().record(EventKeys.LOGOUT_CANCEL, 1);
		dialog.cancel();
	}
   
}
