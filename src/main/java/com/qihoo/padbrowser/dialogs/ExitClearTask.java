/*
 * Runs after exit is confirmed: on a background thread it clears history, and cache plus web
 * storage, as the two boxes say. It then saves both choices through the setters that pair with the
 * getters createExitConfirmDialog reads.
 */
package com.qihoo.padbrowser.dialogs;

import android.os.AsyncTask;

import com.qihoo.padbrowser.settings.BrowserSettings;

class ExitClearTask extends AsyncTask<Void, Void, Void> {
	final ExitConfirmListener confirmListener;

	ExitClearTask(ExitConfirmListener listener) {
		confirmListener = listener;
	}

	protected Void clearData(Void... params) {
		BrowserSettings settings = BrowserSettings.getInstance();
		
		if (confirmListener.historyBox.isChecked()) {
			settings.clearBrowsingHistory();
		}
		if (confirmListener.cacheBox.isChecked()) {
			settings.clearCacheFiles();
			settings.clearWebStorage();
		}
		
		// The choices are saved whether or not either box is checked, through the combined setter
		// and both single setters.
		settings.setExitClearHistoryAndCache(
				confirmListener.historyBox.isChecked(),
				confirmListener.cacheBox.isChecked());
		settings.setExitClearCache(confirmListener.cacheBox.isChecked());
		settings.setExitClearHistory(confirmListener.historyBox.isChecked());
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return clearData(params);
	}

}
