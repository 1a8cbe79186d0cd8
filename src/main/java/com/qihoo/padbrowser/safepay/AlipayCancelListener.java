/*
 * Handles the cancel button of the plugin download prompt from AlipayHandler.ensurePluginInstalled
 * by closing the dialog; no download starts.
 */
package com.qihoo.padbrowser.safepay;

import android.content.DialogInterface;

import com.qihoo.padbrowser.settings.CustomDialog;

class AlipayCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final AlipayHandler owner;
	final CustomDialog dialog;

	AlipayCancelListener(AlipayHandler alipayhandler,
			CustomDialog customdialog) {
		super();
		owner = alipayhandler;
		dialog = customdialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
	}
}
