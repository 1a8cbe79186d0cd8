/*
 * Grid adapter that shows each search engine's name with the icon at the same index in
 * SearchEnginePopupView.searchIcons.
 */
package com.qihoo.padbrowser.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.padbrowser.search.SearchEngineInfo;

import java.util.List;

class SearchEngineAdapter extends BaseAdapter {
	private List engines;
	final SearchEnginePopupView engineView;

	public SearchEngineAdapter(SearchEnginePopupView popupView,
			List list) {
		this.engineView = popupView;
		engines = list;
	}

	public int getCount() {
		return this.engines.size();
	}

	public Object getItem(int position) {
		return this.engines.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new item is built on each call, ignoring convertView.
		GridCenterItemLayout layout = new GridCenterItemLayout(this.engineView
				.getContext());
		layout.setPadding(5, 10, 5, 10);
		layout.setText(((SearchEngineInfo) getItem(position)).getName());
		// The engine list must be no longer than searchIcons and in the same order, or this lookup
		// throws or shows the wrong icon.
		layout.setIcon(SearchEnginePopupView.searchIcons[position]);
		layout.setOnClickListener(new BookmarkItemClickListener(this, position));
		return layout;
	}
}
