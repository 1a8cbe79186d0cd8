/*
 * Cancel button of the exit dialog: dismisses the stored dialog, which fires the caller's dismiss
 * listener, and leaves the activity running.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.DialogInterface;

import com.qihoo.padbrowser.settings.CustomDialog;

final class ExitCancelListener implements
		DialogInterface.OnClickListener {
	final CustomDialog dialog;

	ExitCancelListener(CustomDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
	}
}
