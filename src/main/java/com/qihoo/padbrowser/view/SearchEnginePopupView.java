/*
 * Search-engine picker pop-up whose grid lists the engines from SearchEngineManager through
 * SearchEngineAdapter. The action listener is package-visible and only stored here; this class
 * never calls it.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.search.SearchEngineManager;

public class SearchEnginePopupView extends LinearLayout {

	GridView gridView;
	ActionListener actionListener;
	
	/**
	 * Icon order must match the engine list order, since the adapter picks icons by position.
	 */
	public static int[] searchIcons = new int[] { 
		R.drawable.ic_search_big_qihoo, 
		R.drawable.ic_search_big_baidu,
		R.drawable.ic_search_big_google, 
		R.drawable.ic_search_big_biying,
		R.drawable.ic_search_big_easou, 
		R.drawable.ic_search_big_jike, 
		R.drawable.ic_search_big_youdao, 
		R.drawable.ic_search_big_sogou, 
		R.drawable.ic_search_big_soso,
		R.drawable.ic_search_big_taobao,
		R.drawable.ic_search_big_360buy, 
		R.drawable.ic_search_big_dangdang };

	public SearchEnginePopupView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(
				R.layout.pop_window_search_engine, this);
		initGrid();
		// Clickable, so touches on blank areas are consumed instead of passing to the view behind.
		setClickable(true);
	}

	private void initGrid() {
		gridView = (GridView) this.findViewById(R.id.grid);
		gridView.setAdapter(new SearchEngineAdapter(this, SearchEngineManager
				.getSearchEngines(this.getContext())));
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

}
