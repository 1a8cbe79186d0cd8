package com.qihoo.padbrowser.dialogs;

import android.content.DialogInterface;

import com.qihoo.padbrowser.settings.CustomDialog;

final class ExitCancelListener implements
		DialogInterface.OnClickListener {
	final CustomDialog dialog;

	ExitCancelListener(CustomDialog dialogBuilder) {
		this.dialog = dialogBuilder;
	}

	/**
	 * Only closes the dialog; the activity keeps running.
	 */
	public void onClick(DialogInterface arg0, int arg1) {
		dialog.dismiss();
	}
}
