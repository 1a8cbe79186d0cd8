/*
 * OK button of the recovery prompt: dismisses it and calls DataCleaner.recoverData with true,
 * where the cancel button passes false.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.Context;
import android.content.DialogInterface;

final class RecoverConfirmListener implements
		DialogInterface.OnClickListener {
	final Context context;

	RecoverConfirmListener(Context context) {
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DataCleaner cleaner = DataCleaner.getInstance();
		cleaner.recoverData(context, true);
	}
}
