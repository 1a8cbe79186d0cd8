/*
 * Closes the dialog, removes the page's stored values, counts the confirmation and recreates the
 * hosting activity, whose context the preference must hold.
 */
package com.qihoo.padbrowser.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

/**
 * Restores the default settings, then rebuilds the settings page so it shows them.
 */
class ResetConfirmClickListener implements DialogInterface.OnClickListener {
	final ResetDefaultPreference preference;

	ResetConfirmClickListener(ResetDefaultPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// resetDefaults commits synchronously, so the recreated page already reads the defaults.
		BrowserSettings.getInstance().resetDefaults();
		StatisticsManager.getInstance().record(EventKeys.RESTORE_DEFAULTS_CONFIRM, 1);
		((Activity) preference.getContext()).recreate();
	}
}
