package com.qihoo.padbrowser.search;

import android.content.Context;
import android.preference.PreferenceManager;

import com.qihoo.padbrowser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search engines, in the order of SearchEnginePopupView.searchIcons and
 * EventKeys.SEARCH_ENGINE_SWITCH_EVENTS, and the chosen one (default prefs "search_engine",
 * first engine until one is chosen).
 */
public class SearchEngineManager {

	/**
	 * Each entry of R.array.search_engines is "name@search url".
	 */
	public static List getSearchEngines(Context context) {
		List engines = new ArrayList();
		for (String entry : context.getResources().getStringArray(R.array.search_engines)) {
			String[] parts = entry.split("@");
			engines.add(new SearchEngineInfo(parts[0], parts[1]));
		}
		return engines;
	}

	public static int getCurrentEngine(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("search_engine", 0);
	}

	public static void setCurrentEngine(Context context, int position) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("search_engine", position).commit();
	}

	public static String getSearchUrl(Context context, String query) {
		return ((SearchEngineInfo) getSearchEngines(context).get(getCurrentEngine(context))).getSearchUrl(query);
	}
}
