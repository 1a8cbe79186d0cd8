/*
 * Clears the data picked in the dialog on a background thread, saves the box states as the default
 * for next time, and shows a toast afterwards only if at least one box was checked.
 */
package com.qihoo.padbrowser.dialogs;

import android.os.AsyncTask;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.settings.BrowserSettings;

class ClearAllTask extends AsyncTask<Void, Void, Boolean> {
	final ClearAllConfirmListener confirmListener;

	ClearAllTask(ClearAllConfirmListener listener) {
		confirmListener = listener;
	}

	protected Boolean clearSelectedData(Void... params) {
		boolean hasCleared = false;
		BrowserSettings settings = BrowserSettings
				.getInstance();
		// The indexes follow the array order built in createClearDataDialog: 0 history, 1 search,
		// 2 cache, 3 cookies, 4 passwords; the array needs at least five entries.
		if (confirmListener.checkBoxes[0].isChecked()) {
			hasCleared = true;
			settings.clearBrowsingHistory();
		}
		if (confirmListener.checkBoxes[1].isChecked()) {
			hasCleared = true;
			settings.clearSearchHistory();
		}
		if (confirmListener.checkBoxes[2].isChecked()) {
			hasCleared = true;
			settings.clearCacheFiles();
			// The cache option also clears web storage, so one box covers both.
			settings.clearWebStorage();
		}
		if (confirmListener.checkBoxes[3].isChecked()) {
			hasCleared = true;
			settings.clearCookies();
		}
		if (confirmListener.checkBoxes[4].isChecked()) {
			hasCleared = true;
			settings.clearPasswords();
		}
		
		// States are saved even when nothing is checked, so an all-unchecked choice is also
		// restored next time.
		boolean[] clearOptions = new boolean[confirmListener.checkBoxes.length];
		for(int i = 0; i < clearOptions.length; i++){
			clearOptions[i] = confirmListener.checkBoxes[i].isChecked();
		}
		BrowserSettings.getInstance().saveClearOptions(confirmListener.activity, clearOptions);
		
		return hasCleared;
	}
	
	protected void showClearedToast(Boolean hasCleared){
		if (hasCleared) {
			ToastHelper.getInstance().show(confirmListener.activity,
					R.string.clear_track);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return clearSelectedData(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// onPostExecute runs on the UI thread, where the toast can be shown.
		showClearedToast(result);
	}
}
