package com.qihoo.padbrowser.component;

import android.content.Context;

import com.qihoo.padbrowser.dialogs.BrowserPreferences;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

/**
 * Keeps the browser's use time. navigation.HistoryObserver hands it the stored total plus the time
 * since startTime whenever the history changes.
 */
public class UsageTracker {
	public long startTime = System.currentTimeMillis();
	public Context context;

	public UsageTracker(Context context) {
		this.context = context;
	}

	/**
	 * Stores the total (ms) and counts from now on. The seconds added are counted under
	 * AVG_BROWSER_USE_DURATION, which the update check reports and clears. The interval is unused.
	 */
	public void recordUseTime(long total, long interval) {
		long stored = BrowserPreferences.getBrowserUseTime(context);
		BrowserPreferences.addBrowserUseTime(context, total - stored);
		startTime = System.currentTimeMillis();
		StatisticsManager.getInstance().record(EventKeys.AVG_BROWSER_USE_DURATION,
				(int) (total / 1000 - stored / 1000));
	}
}
