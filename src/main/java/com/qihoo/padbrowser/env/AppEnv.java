/*
 * Holds process-wide static state: the app context, a private "ids" SharedPreferences file, the
 * WebView user agent, the version name and the screen and quality settings. init must run first,
 * because the preference getters, addTraffic and getNetworkExtraInfo all dereference the context
 * or preferences it sets. Until then they throw NullPointerException. The traffic counter is a
 * long in the preferences that addTraffic increases and checkMonthlyReset zeroes when the calendar
 * month changes.
 */
package com.qihoo.padbrowser.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.Calendar;

public class AppEnv {

	private static Context appContext = null;
	private static SharedPreferences prefs;

	private static String userAgent;
	private static String versionName;

	public static int SCREEN_SHORT = 480;
	public static int SCREEN_LONG = 800;

	public static int DEFAULT_SHORT = SCREEN_SHORT;
	public static int DEFAULT_LONG = SCREEN_LONG;

	public static String qualityMode = "NORMAL";

	public static boolean enabled = true;

	private static Object lock = new Object();
	private static String cachedId = null;

	private static final long[] SIZE_THRESHOLDS = {1024L, 1048576L, 1073741824L, 1099511627776L, Long.MAX_VALUE};
	private static final int[] SIZE_SHIFTS = {0, 10, 20, 30, 40};
	private static final String[] SIZE_UNITS = {"B", "K", "M", "G", "T"};

	public static Context getContext() {
		return appContext;
	}

	public static void addTraffic(int delta) {
		// Locking on prefs makes the read, add and write one step, so two concurrent calls can't
		// both read the same old total. commit writes synchronously.
		synchronized (prefs) {
			prefs.edit().putLong("traffic", getTraffic() + delta).commit();
		}
	}

	public static void init(Context c) {

		AppEnv.appContext = c;

		setPrefs(getContext().getSharedPreferences("ids",
				Context.MODE_PRIVATE));

		loadVersionName();

		// The user agent is read once, from a WebView built on the given context, and cached for
		// getUserAgent.
		userAgent = new WebView(c).getSettings().getUserAgentString();
		checkMonthlyReset();
	}

	private static void setPrefs(SharedPreferences prefs) {
		AppEnv.prefs = prefs;
	}

	public static int getDefaultLong() {
		return DEFAULT_LONG;
	}

	public static int getDefaultShort() {
		return DEFAULT_SHORT;
	}

	public static String getDeviceType() {
		return prefs.getString("x-device", "UntrustedPhone");
	}

	public static String getVersionName() {
		return versionName;
	}

	public static int getQualityLevel() {
		// Quality levels: 3 when disabled, 0 for "HIGH", 1 for "NORMAL", 2 for any other mode.
		if (!enabled)
			return 3;
		else if ("HIGH".equals(qualityMode))
			return 0;
		else if ("NORMAL".equals(qualityMode))
			return 1;
		else
			return 2;
	}

	public static String getCachedId() {
		synchronized (lock) {
			return cachedId == null ? "" : cachedId;
		}
	}

	public static String getCid() {
		return prefs.getString("cid", "");
	}

	public static String getUid() {
		return prefs.getString("uid", "");
	}

	public static long getTraffic() {
		return prefs.getLong("traffic", 0L);
	}

	public static void resetTraffic() {
		prefs.edit().putLong("traffic", 0L).commit();
	}

	public static void checkMonthlyReset() {
		Calendar cal = Calendar.getInstance();
		int m = cal.get(Calendar.MONTH);
		int y = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January encodes as year*100+0 and December as
		// year*100+11. Any change in month or year differs from the stored value.
		int date = y * 100 + m;
		int clearDate = prefs.getInt("traffic_cleared_month", 0);
		// The first call in a new month stores the new month and zeroes traffic. The stored
		// default 0 never matches a real date, so the first run also resets.
		if (date != clearDate) {
			prefs.edit().putInt("traffic_cleared_month", date).commit();
			resetTraffic();
		}
	}

	public static String getNetworkExtraInfo() {
		ConnectivityManager cm = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo generalInfo = cm.getActiveNetworkInfo();
		// Returns null when no network is active.
		return generalInfo == null ? null : generalInfo.getExtraInfo();
	}

	public static String getUserAgent() {
		return userAgent;
	}

	private static void loadVersionName() {
		try {
			versionName = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Used when the package lookup throws or yields no version name.
		if (versionName == null) {
			versionName = "1.5.0.0.05000";
		}
	}

}
