/*
 * OK button of the clear-data dialog: dismisses it and hands the checkbox array and activity to
 * ClearAllTask through this listener's fields.
 */
package com.qihoo.padbrowser.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.qihoo.padbrowser.settings.CustomDialog;

final class ClearAllConfirmListener implements
		DialogInterface.OnClickListener {
	final CustomDialog dialog;
	final CheckBox[] checkBoxes;
	final Activity activity;

	ClearAllConfirmListener(CustomDialog dialog,
			CheckBox[] checkBoxes, Activity activity) {
		this.dialog = dialog;
		this.checkBoxes = checkBoxes;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		this.dialog.dismiss();
		// The task reads checkBoxes and activity from this object, so these fields are shared
		// state between the dialog and the background work.
		new ClearAllTask(this).execute();
	}
}
