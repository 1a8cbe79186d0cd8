/*
 * Handles the cancel button of the plugin prompt shown by UppayHandler.startPay by closing the
 * dialog; nothing else happens.
 */
package com.qihoo.padbrowser.safepay;

import android.content.DialogInterface;

import com.qihoo.padbrowser.settings.CustomDialog;

class UppayCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final UppayHandler owner;
	final CustomDialog dialog;

	UppayCancelListener(UppayHandler uppayhandler,
			CustomDialog customdialog) {
		super();
		owner = uppayhandler;
		dialog = customdialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
	}
}
