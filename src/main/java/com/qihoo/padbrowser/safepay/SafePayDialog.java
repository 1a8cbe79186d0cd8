/*
 * Wait dialog shown by SafePayManager before a payment starts. The supplied image view becomes its
 * whole content, set in onCreate so it applies when the dialog is first shown.
 */
package com.qihoo.padbrowser.safepay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

class SafePayDialog extends AlertDialog {

	final SafePayManager manager;
	final ImageView imageView;

	SafePayDialog(SafePayManager safepaymanager, Context context,
			ImageView imageview) {
		super(context);
		manager = safepaymanager;
		imageView = imageview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(imageView);
	}
}
