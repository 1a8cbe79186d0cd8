package com.qihoo.padbrowser.settings;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows the loaded page's title in the title bar.
 */
class UserDealWebChromeClient extends WebChromeClient {
	final TextView titleView;

	UserDealWebChromeClient(UserDealStatementPreference activity, TextView title) {
		titleView = title;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		titleView.setText(title);
	}
}
