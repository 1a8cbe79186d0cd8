package com.qihoo.padbrowser.search;

import android.net.Uri;

/**
 * One search engine: its name and its search URL, where %s stands for the query.
 */
public class SearchEngineInfo {

	private final String name;
	private final String searchUrl;

	public SearchEngineInfo(String name, String searchUrl) {
		this.name = name;
		this.searchUrl = searchUrl;
	}

	public String getName() {
		return name;
	}

	/**
	 * For example "a b" on "http://so.360.cn/s?q=%s" gives "http://so.360.cn/s?q=a%20b".
	 */
	public String getSearchUrl(String query) {
		return searchUrl.replace("%s", Uri.encode(query));
	}
}
