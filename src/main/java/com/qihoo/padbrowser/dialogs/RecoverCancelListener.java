/*
 * Cancel button of the recovery prompt: dismisses it and calls DataCleaner.recoverData with false,
 * where the confirm button passes true.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.Context;
import android.content.DialogInterface;

final class RecoverCancelListener implements
		DialogInterface.OnClickListener {
	final Context context;

	RecoverCancelListener(Context context) {
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DataCleaner cleaner = DataCleaner.getInstance();
		cleaner.recoverData(context, false);
	}
}
