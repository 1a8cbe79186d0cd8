/*
 * Handles the confirm button of the plugin prompt shown by UppayHandler.startPay: it passes the
 * owner's activity to a library call, then closes the dialog.
 */
package com.qihoo.padbrowser.safepay;

import android.content.DialogInterface;

import com.qihoo.padbrowser.settings.CustomDialog;

class UppayConfirmListener implements
		android.content.DialogInterface.OnClickListener {

	final UppayHandler owner;
	final CustomDialog dialog;

	UppayConfirmListener(UppayHandler uppayhandler,
			CustomDialog customdialog) {
		super();
		owner = uppayhandler;
		dialog = customdialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		com.b.a.a_2.a(owner.activity);
		dialog.dismiss();
	}
}
