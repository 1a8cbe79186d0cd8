/*
 * Watches package-added broadcasts for AlipayHandler. After a match it unregisters itself and
 * clears the owner's receiver field, so AlipayHandler.release does not unregister it again.
 */
package com.qihoo.padbrowser.safepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class PackageAddedReceiver extends BroadcastReceiver {

	final AlipayHandler owner;
	final String pageUrl;

	PackageAddedReceiver(AlipayHandler alipayhandler, String pageUrl) {
		super();
		owner = alipayhandler;
		this.pageUrl = pageUrl;
	}

	// Reloads the page once the Alipay plugin is installed, if it is still shown
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every condition must hold: the added package's scheme-specific part is the plugin name,
		// and the tab's current URL equals the remembered one ignoring case. Otherwise the
		// receiver stays registered for the next broadcast.
		if (!TextUtils.isEmpty(action)
				&& "android.intent.action.PACKAGE_ADDED".equals(action)
				&& "com.alipay.android.app".equalsIgnoreCase(intent.getData()
						.getEncodedSchemeSpecificPart())
				&& pageUrl != null
				&& owner.activity.getTabController().getCurrentUrl()
						.equalsIgnoreCase(pageUrl)) {
			owner.activity.getTabController().loadUrl(pageUrl);
			owner.activity.unregisterReceiver(this);
			owner.receiver = null;
		}
	}
}
