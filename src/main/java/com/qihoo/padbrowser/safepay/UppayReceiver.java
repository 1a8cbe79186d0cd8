/*
 * Receiver that UppayHandler registers for its payment broadcast action; onReceive takes no action
 * on the intents it gets.
 */
package com.qihoo.padbrowser.safepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UppayReceiver extends BroadcastReceiver {

	final UppayHandler owner;

	UppayReceiver(UppayHandler uppayhandler) {
		super();
		owner = uppayhandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
