/*
 * Delivers messages with code 1 to the owner's handleResult on this handler's looper thread. Other
 * codes, such as 2 from DownloadApkTask, pass without action, and exceptions are printed.
 */
package com.qihoo.padbrowser.safepay;

import android.os.Handler;
import android.os.Message;

class PayMessageHandler extends Handler {

	final PayHandler owner;

	PayMessageHandler(PayHandler payhandler) {
		super();
		owner = payhandler;
	}

	@Override
	public void handleMessage(Message message) {
		try {
			switch (message.what) {
			case 1:
				try {
					owner.handleResult(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
