/*
 * OK button of the exit dialog: dismisses it, finishes the activity, and starts ExitClearTask,
 * which reads the two boxes held here.
 */
package com.qihoo.padbrowser.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.qihoo.padbrowser.settings.CustomDialog;

final class ExitConfirmListener implements
		DialogInterface.OnClickListener {
	final CustomDialog dialog;
	final Context context;
	final CheckBox historyBox;
	final CheckBox cacheBox;

	ExitConfirmListener(CustomDialog dialog,
			Context context, CheckBox cbHistory,
			CheckBox cbCache) {
		this.dialog = dialog;
		this.context = context;
		historyBox = cbHistory;
		cacheBox = cbCache;
	}

	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
		((Activity) context).finish();
		new ExitClearTask(this).execute();
	}
}
