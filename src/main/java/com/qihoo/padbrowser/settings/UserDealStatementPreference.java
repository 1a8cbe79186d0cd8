/*
 * Activity that shows a statement page in a WebView with a matching title. The page comes from the
 * "url" extra, or from the user-deal path when there is none. The title is chosen by exact
 * comparison with two known paths, and any other URL keeps the layout's title. The back key first
 * steps back through the page history and closes the screen only when there is none left.
 */
package com.qihoo.padbrowser.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.activity.StatementWebViewClient;

public class UserDealStatementPreference extends Activity {
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_user_deal);
		TextView title =(TextView)findViewById(R.id.title);
		webView =(WebView)findViewById(R.id.webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// With an extra present, the page loads whatever it names, even if it matches neither
		// known path.
		if(getIntent().getStringExtra("url")!=null){
			String url = getIntent().getStringExtra("url");
			webView.loadUrl(url);
			if(url.equals(getString(R.string.user_experience_html_path_pre))){
				title.setText(R.string.pref_user_privacypolicy1);
			}else if(url.equals(getString(R.string.user_deal_html_path))){
				title.setText(R.string.pref_user_deal);
			}
		}else{
			webView.loadUrl(getString(R.string.user_deal_html_path));
			title.setText(R.string.pref_user_deal);
		}
		webView.setWebViewClient(new StatementWebViewClient(this));
		// The chrome client is given the title view as well as the activity.
		webView.setWebChromeClient(new UserDealWebChromeClient(this, title));

		findViewById(R.id.back).setOnClickListener(new UserDealBackClickListener(this));
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up. If there is history, going back consumes the event; otherwise
		// the activity finishes and the event still goes on to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			this.finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BrowserSettings.getInstance().isNightMode()) {
		}
	}

}
