/*
 * Cancel button of the delete-record confirmation, with no effect beyond cancelling.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.DialogInterface;

final class DeleteRecordCancelListener implements
		DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
