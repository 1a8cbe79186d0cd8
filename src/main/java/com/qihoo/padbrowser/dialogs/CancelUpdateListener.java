/*
 * Dialog button handler that cancels the dialog, then records one CHECK_UPDATE_NONE_CONFIRM
 * statistics event with a count of 1.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.DialogInterface;

import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

final class CancelUpdateListener
implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		StatisticsManager.getInstance().record(EventKeys.CHECK_UPDATE_NONE_CONFIRM, 1);
	}
}
