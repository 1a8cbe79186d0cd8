package com.qihoo.padbrowser.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.component.Tab;

import java.util.List;

/**
 * Session restore: the open tabs' URLs are kept (default prefs "recover_urls", one a line) each
 * time the browser leaves the screen without finishing, and the next start offers them through
 * DialogFactory.createRecoverDialog.
 */
public class DataCleaner {
	private static final String KEY = "recover_urls";
	private static DataCleaner instance;

	public static synchronized DataCleaner getInstance() {
		if (instance == null) {
			instance = new DataCleaner();
		}
		return instance;
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Keeps the URL of every tab that shows a page; tabs on their home page are left out.
	 */
	public void saveTabs(Context context, List tabs) {
		StringBuilder urls = new StringBuilder();
		for (Object o : tabs) {
			Tab tab = (Tab) o;
			if (!tab.isShowingHomePage() && tab.getUrl() != null) {
				urls.append(tab.getUrl()).append('\n');
			}
		}
		prefs(context).edit().putString(KEY, urls.toString()).apply();
	}

	public boolean hasData(Context context) {
		return prefs(context).getString(KEY, "").length() > 0;
	}

	/**
	 * With recover, reopens each kept URL in a new tab of the browser (context); either way the
	 * kept URLs are dropped.
	 */
	public void recoverData(Context context, boolean recover) {
		String urls = prefs(context).getString(KEY, "");
		prefs(context).edit().remove(KEY).apply();
		if (recover) {
			for (String url : urls.split("\n")) {
				((BrowserActivity) context).openTab(url);
			}
		}
	}
}
