/*
 * Binds a ListPreference's entries to single-choice rows, reading entries, inflater and
 * selectedIndex from the preference on every call rather than copying them.
 */
package com.qihoo.padbrowser.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The rows of a ListPreference's dialog: its entries, with the selected one checked.
 */
class ListPreferenceAdapter extends BaseAdapter {
	final ListPreference preference;

	ListPreferenceAdapter(ListPreference preference) {
		this.preference = preference;
	}

	@Override
	public int getCount() {
		return preference.entries.length;
	}

	@Override
	public Object getItem(int position) {
		return preference.entries[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; a new one is the platform single-choice layout, whose root is
		// the CheckedTextView the cast relies on.
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
				: preference.inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		row.setText(preference.entries[position]);
		row.setChecked(position == preference.selectedIndex);
		return row;
	}
}
