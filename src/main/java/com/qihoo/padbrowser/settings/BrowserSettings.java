/*
 * Wraps the app's default SharedPreferences with typed getters and setters, each a fresh read or a
 * synchronous commit, so the singleton holds no state of its own. applySettings copies the page
 * settings into a WebView's WebSettings, resetDefaults removes them, and the clear methods empty
 * history, searches, the cache directory, web storage, cookies and saved passwords. The analytics
 * flag alone lives in the separate UXHelper file that HipCheckedChangeListener writes.
 */
package com.qihoo.padbrowser.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.qihoo.padbrowser.component.FrequentVisitConfig;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.env.AppEnv;

import java.io.File;

/**
 * The browser's settings, kept in the app's default preferences. The context is the one
 * AppEnv.init was given, so the instance serves any screen and background task.
 */
public class BrowserSettings {
	/**
	 * Used by applySettings when browser_ua is "desktop", which is also its default, so a fresh
	 * install requests pages as a desktop browser.
	 */
	private static final String DESKTOP_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
			+ " (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
	/** The settings page's stored values; a reset removes them so their defaults apply again. */
	private static final String[] PAGE_KEYS = { "browser_ua", "open_url_way", "default_text_encoding",
			"open_flash", "load_images", "site_safe" };
	/** Same order as the clear-data dialog: history, search, cache, cookies, passwords. */
	private static final String[] CLEAR_KEYS = { "clear_history", "clear_search_history", "clear_cache",
			"clear_cookie", "clear_password" };
	/**
	 * Parallel to CLEAR_KEYS: index i is the default of CLEAR_KEYS[i], so history, search history
	 * and cache start checked and cookies and passwords unchecked; both arrays must keep the same
	 * length and order.
	 */
	private static final boolean[] CLEAR_DEFAULTS = { true, true, true, false, false };

	private static BrowserSettings instance;

	/**
	 * Synchronized so two first callers cannot each build an instance; every getter and setter
	 * reaches the preferences through AppEnv's context.
	 */
	public static synchronized BrowserSettings getInstance() {
		if (instance == null) {
			instance = new BrowserSettings();
		}
		return instance;
	}

	private Context getContext() {
		return AppEnv.getContext();
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	/**
	 * commit blocks until the value is written, so it is already stored when the caller goes on,
	 * for example before an activity recreate.
	 */
	public void setBoolean(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	/** Stores a list preference's chosen value. */
	public void setString(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}

	/**
	 * Removes rather than overwrites the PAGE_KEYS entries, so each getter falls back to its
	 * default; night mode, orientation, the page button, the shopping and download guards, the
	 * exit and clear options and the version code are left as they are.
	 */
	public void resetDefaults() {
		SharedPreferences.Editor editor = getPrefs().edit();
		for (String key : PAGE_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	/** "desktop" or "phone". */
	public String getBrowserUa() {
		return getPrefs().getString("browser_ua", "desktop");
	}

	/** "default", "current", "new" or "newbg". */
	public String getOpenUrlWay() {
		return getPrefs().getString("open_url_way", "default");
	}

	public String getDefaultTextEncoding() {
		return getPrefs().getString("default_text_encoding", "GBK");
	}

	/** A WebSettings.PluginState name. */
	public String getOpenFlash() {
		return getPrefs().getString("open_flash", "ON");
	}

	public boolean isLoadImages() {
		return getPrefs().getBoolean("load_images", true);
	}

	public boolean isNightMode() {
		return getPrefs().getBoolean("night_mode", false);
	}

	public void setNightMode(boolean night) {
		setBoolean("night_mode", night);
	}

	/** SCREEN_ORIENTATION_USER while the rotation is not locked. */
	public int getScreenOrientation() {
		return getPrefs().getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	public void setScreenOrientation(int orientation) {
		getPrefs().edit().putInt("screen_orientation", orientation).commit();
	}

	public boolean isPageButtonEnabled() {
		return getPrefs().getBoolean("page_button", false);
	}

	public void setPageButtonEnabled(boolean enabled) {
		setBoolean("page_button", enabled);
	}

	public boolean isSiteSafeEnabled() {
		return getPrefs().getBoolean("site_safe", true);
	}

	public void setSiteSafeEnabled(boolean enabled) {
		setBoolean("site_safe", enabled);
	}

	public boolean isShoppingSafeEnabled() {
		return getPrefs().getBoolean("shopping_safe", true);
	}

	public void setShoppingSafeEnabled(boolean enabled) {
		setBoolean("shopping_safe", enabled);
	}

	public boolean isDownloadSafeEnabled() {
		return getPrefs().getBoolean("download_safe", true);
	}

	public void setDownloadSafeEnabled(boolean enabled) {
		setBoolean("download_safe", enabled);
	}

	/** The user-experience programme choice. */
	public boolean isAnalyticsEnabled() {
		return getContext().getSharedPreferences("UXHelper", Context.MODE_PRIVATE)
				.getBoolean("USEHIPCOLLECTION", false);
	}

	/** Below 0 until the first start has saved one. */
	public int getSavedVersionCode() {
		// The -1 default cannot equal a real version code, which Android requires to be positive.
		return getPrefs().getInt("version_code", -1);
	}

	public void setSavedVersionCode(int versionCode) {
		getPrefs().edit().putInt("version_code", versionCode).commit();
	}

	public boolean isExitClearHistory() {
		return getPrefs().getBoolean("exit_clear_history", false);
	}

	public boolean isExitClearCache() {
		return getPrefs().getBoolean("exit_clear_cache", false);
	}

	public void setExitClearHistory(boolean clear) {
		setBoolean("exit_clear_history", clear);
	}

	public void setExitClearCache(boolean clear) {
		setBoolean("exit_clear_cache", clear);
	}

	public void setExitClearHistoryAndCache(boolean history, boolean cache) {
		getPrefs().edit().putBoolean("exit_clear_history", history).putBoolean("exit_clear_cache", cache).commit();
	}

	/**
	 * Reads the clear-dialog flags of the given context's default prefs in CLEAR_KEYS order; a
	 * first call gives {true, true, true, false, false}.
	 */
	public boolean[] getClearOptions(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean[] options = new boolean[CLEAR_KEYS.length];
		for (int i = 0; i < options.length; i++) {
			options[i] = prefs.getBoolean(CLEAR_KEYS[i], CLEAR_DEFAULTS[i]);
		}
		return options;
	}

	/**
	 * options needs at least CLEAR_KEYS.length entries in getClearOptions' order; a shorter array
	 * throws ArrayIndexOutOfBoundsException before anything is committed.
	 */
	public void saveClearOptions(Context context, boolean[] options) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (int i = 0; i < CLEAR_KEYS.length; i++) {
			editor.putBoolean(CLEAR_KEYS[i], options[i]);
		}
		editor.commit();
	}

	/** Keeps only the frequent visits, as the history panel's clear does. */
	public void clearBrowsingHistory() {
		HistoryManager.trimFrequentVisits(getContext(), FrequentVisitConfig.getInstance().frequentVisitNumber);
	}

	public void clearSearchHistory() {
		HistoryManager.clearSearches(getContext());
	}

	/** The WebView keeps its disk cache under the app's cache directory. */
	public void clearCacheFiles() {
		deleteContents(getContext().getCacheDir());
	}

	/**
	 * Children go before their directory, since File.delete fails on a non-empty one; listFiles is
	 * null for a plain file, which ends the recursion, and dir itself is kept.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteContents(file);
				file.delete();
			}
		}
	}

	public void clearWebStorage() {
		WebStorage.getInstance().deleteAllData();
	}

	public void clearCookies() {
		CookieManager.getInstance().removeAllCookies(null);
	}

	public void clearPasswords() {
		WebViewDatabase database = WebViewDatabase.getInstance(getContext());
		database.clearUsernamePassword();
		database.clearHttpAuthUsernamePassword();
	}

	/** Called for each new tab's WebView. */
	public void applySettings(WebSettings settings) {
		// null restores the WebView's own (Android) user agent.
		settings.setUserAgentString("desktop".equals(getBrowserUa()) ? DESKTOP_UA : null);
		settings.setLoadsImagesAutomatically(isLoadImages());
		settings.setDefaultTextEncodingName(getDefaultTextEncoding());
		// valueOf needs the stored string to be exactly a PluginState constant name, such as the
		// default "ON"; any other value throws IllegalArgumentException.
		settings.setPluginState(WebSettings.PluginState.valueOf(getOpenFlash()));
	}
}
