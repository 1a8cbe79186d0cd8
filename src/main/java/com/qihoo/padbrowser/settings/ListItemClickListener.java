package com.qihoo.padbrowser.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the tapped entry's value under the preference's key, shows the entry as the summary and
 * closes the dialog.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
	final ListPreference preference;
	final Dialog dialog;

	ListItemClickListener(ListPreference preference, Dialog dialog) {
		this.preference = preference;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		preference.selectedIndex = position;
		preference.setSummary(preference.entries[position]);
		BrowserSettings.getInstance().setString(preference.key, preference.values[position]);
		dialog.dismiss();
	}
}
