/*
 * Shows the user agreement in a WebView and records the user's choice before the browser starts.
 * Pressing the ensure button accepts: it opens BrowserActivity, stores the checkbox state under
 * "USEHIPCOLLECTION" in the "UXHelper" preferences, and clears the "SHOWUSERAGREEMENT" default
 * preference. It then asks the launcher for a home-screen shortcut unless hasShortcut finds one.
 * Back steps through the WebView's page history first; once no page is left, it declines and
 * closes the activity without saving anything. The take_in row toggles the checkbox and
 * StatisticsManager collection together.
 */
package com.qihoo.padbrowser.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.tracking.StatisticsManager;

/**
 * <p>
 * 用户须知页
 * </p>
 * 
 */
public class InstallStatementActivity extends Activity implements OnClickListener {

	public static String USER_STATEMENT_ACTION = "com.action.userStatement";
	private WebView webView;
	private CheckBox agreeCheckBox;
	private Button ensureButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_statement);

		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		agreeCheckBox = (CheckBox) findViewById(R.id.checked);
		ensureButton = (Button) findViewById(R.id.ensure);
		ensureButton.setOnClickListener(this);
		webView.loadUrl(getString(R.string.user_deal_html_path));
		ensureButton.setVisibility(View.VISIBLE);
		findViewById(R.id.take_in).setOnClickListener(this);
		// Keeps link taps inside this WebView instead of handing them to another app.
		webView.setWebViewClient(new StatementWebViewClient(this));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Returns true for the back key in both branches and skips super.onKeyUp, so Activity's
		// default back handling is not reached.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (webView.canGoBack())
				webView.goBack();
			else
				handleResult(false);
			handled = true;
		} else
			handled = super.onKeyUp(keyCode, event);
		return handled;
	}

	private void handleResult(boolean accepted) {
		if (accepted) {
			Intent intent = new Intent(this, BrowserActivity.class);
			startActivity(intent);
			// The preference copies the checkbox as it stands at acceptance, whichever way the
			// take_in row last set it.
			this.saveCollectionSetting(agreeCheckBox.isChecked());
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

			sharedPreferences.edit().putBoolean("SHOWUSERAGREEMENT", false).commit();

			addShortcut();
		}
		finish();
	}

	private void addShortcut() {
		// The broadcast is skipped when a matching launcher entry already exists, so later accepts
		// do not add a second icon.
		if (!hasShortcut()) {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			String title = getResources().getString(R.string.application_name);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

			// bitmap for icon image
			try {
				// The cast expects the application icon to be a BitmapDrawable. A
				// NameNotFoundException only drops the icon extra, and the shortcut is still sent.
				Parcelable icon = ((BitmapDrawable) getPackageManager().getApplicationIcon(getPackageName())).getBitmap();
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}

			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setClass(this, BrowserActivity.class);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

			sendBroadcast(shortcut);
		}
	}

	private boolean hasShortcut() {
		boolean isInstallShortcut = false;
		try {
			// Each authority is tried in turn, and the search stops at the first whose favorites
			// table has a row titled with the application name. The try wraps the whole loop, so
			// any exception, such as a SecurityException from a provider that refuses the query,
			// ends the search for all remaining authorities and leaves the result false.
			final String[] spAuthority = new String[] { "com.android.qihoo360.settings", "com.android.launcher2.settings", "com.qihoo360.launcher.settings" };
			final int spNum = spAuthority.length;
			for (int i = 0; i < spNum; i++) {
				final ContentResolver cr = this.getContentResolver();
				final Uri CONTENT_URI = Uri.parse("content://" + spAuthority[i] + "/favorites?notify=true");
				Cursor c = null;
				c = cr.query(CONTENT_URI, null, "title=?", new String[] { getString(R.string.application_name) }, null);
				if (c != null && c.moveToFirst()) {
					c.close();
					isInstallShortcut = true;
					break;
				}
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isInstallShortcut;
	}

	public void saveCollectionSetting(boolean using) {
		SharedPreferences preferences = getSharedPreferences("UXHelper", MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("USEHIPCOLLECTION", using);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure:
			handleResult(true);
			break;
		case R.id.take_in:
			if (agreeCheckBox.isChecked()) {
				agreeCheckBox.setChecked(false);
				StatisticsManager.getInstance().setCollectionEnabled(false);
			} else {
				agreeCheckBox.setChecked(true);
				StatisticsManager.getInstance().setCollectionEnabled(true);
			}
			break;
		default:

		}
	}
}
