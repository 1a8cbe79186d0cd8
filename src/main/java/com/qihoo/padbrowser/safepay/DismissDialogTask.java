/*
 * Runs on the main thread after the wait dialog's delay. It closes the dialog, then starts the
 * payment for the URL with the chosen handler, printing any exception instead of throwing it.
 */
package com.qihoo.padbrowser.safepay;

import android.app.AlertDialog;

class DismissDialogTask implements Runnable {

	final SafePayManager manager;
	final AlertDialog dialog;
	final PayHandler handler;
	final String url;

	DismissDialogTask(SafePayManager safepaymanager, AlertDialog alertdialog,
			PayHandler payhandler, String url) {
		manager = safepaymanager;
		dialog = alertdialog;
		handler = payhandler;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			dialog.dismiss();
			handler.startPay(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
