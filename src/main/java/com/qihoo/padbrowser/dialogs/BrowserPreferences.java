/*
 * Static helpers over the default shared preferences. They keep a running total of browser use
 * time, store an update interval for frequent-visit data, and can remove any key.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BrowserPreferences {
	public static long getBrowserUseTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("browser_use_time", 0);
	}

	/**
	 * Read-add-write on the stored total, which counts as 0 when absent; e.g. stored 500 plus
	 * useTime 200 writes 700. commit() writes synchronously before returning.
	 */
	public static void addBrowserUseTime(Context context, long useTime) {
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
		long times = spf.getLong("browser_use_time", 0);
		spf.edit().putLong("browser_use_time", times + useTime).commit();
	}

	public static void removePreference(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
	}

	/**
	 * Returns 0 when no interval has been stored yet.
	 */
	public static long getFrequentVisitInterval(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				"frequent_visit_data_update_interval", 0);
	}

	public static void setFrequentVisitInterval(Context context, long interval) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(
				"frequent_visit_data_update_interval", interval).commit();
	}
}
