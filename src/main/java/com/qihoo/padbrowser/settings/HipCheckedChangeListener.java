/*
 * On each toggle it first commits the flag to the UXHelper prefs file, the one
 * BrowserSettings.isAnalyticsEnabled reads, then passes it to StatisticsManager.
 */
package com.qihoo.padbrowser.settings;

import android.content.Context;
import android.widget.CompoundButton;

import com.qihoo.padbrowser.tracking.StatisticsManager;

/**
 * Stores the user-experience programme choice and switches statistics collection with it.
 */
class HipCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final UserExpPreference activity;

	HipCheckedChangeListener(UserExpPreference activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.getSharedPreferences("UXHelper", Context.MODE_PRIVATE).edit()
				.putBoolean("USEHIPCOLLECTION", isChecked).commit();
		// Turning it off also starts StatisticsManager's background deletion of collected
		// counters, when AppEnv has a context.
		StatisticsManager.getInstance().setCollectionEnabled(isChecked);
	}
}
