/*
 * Cancel button of the delete confirmation; it only cancels the dialog.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.DialogInterface;

final class DeleteCancelListener implements
		DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
