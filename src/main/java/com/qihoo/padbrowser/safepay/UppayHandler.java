/*
 * Handles URLs with the uppay prefix. ensurePluginInstalled always returns true, so SafePayManager
 * always shows the wait dialog, and the plugin check happens inside startPay. startPay registers
 * UppayReceiver for its broadcast action, passes the URL and that action to a library call, and
 * offers the plugin install prompt when the call returns -1. handleResult is empty, so replies
 * with code 1 have no effect here.
 */
package com.qihoo.padbrowser.safepay;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Message;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.settings.CustomDialog;

public class UppayHandler extends PayHandler {

	public static final String TAG = UppayHandler.class.getSimpleName();
	BrowserActivity activity;
	private BroadcastReceiver uppayReceiver;

	public UppayHandler(BrowserActivity browseractivity) {
		activity = null;
		uppayReceiver = new UppayReceiver(this);
		activity = browseractivity;
		urlPrefix = "uppay://";
	}

	@Override
	protected void handleResult(Message message) {
	}

	@Override
	public void startPay(String url) {
		try {
			boolean plugin_avalible = false;

			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("com.qihoo.browser.safepay.UPPAY");
			// Registration happens on every startPay call, before the library call; release
			// unregisters this same receiver.
			activity.registerReceiver(uppayReceiver, intentfilter);
			int ret = com.b.a.a_2.a(activity, url,
					"com.qihoo.browser.safepay.UPPAY");
			if (ret != -1) {
				plugin_avalible = true;
			} else {
				plugin_avalible = false;
			}
			if (!plugin_avalible) {
				CustomDialog dialog = new CustomDialog(activity);
				dialog.setTitle(R.string.confirm_download_ask);
				dialog.setMessage(R.string.safepay_plugin_install_msg_uppay);
				dialog.setNegativeButton(R.string.cancel,
						new UppayCancelListener(this, dialog));
				dialog.setPositiveButton(R.string.ok,
						new UppayConfirmListener(this, dialog));
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	@Override
	public boolean ensurePluginInstalled() {
		return true;
	}

	@Override
	public void release() {
		if (uppayReceiver != null && activity != null) {
			activity.unregisterReceiver(uppayReceiver);
		}
	}
}
