/*
 * A plain holder for a navigation header's title, url and drawable resource id.
 */
package com.qihoo.padbrowser.navigation;

public class NavigationHeader {
	public String title;
	public String url;
	public int iconRes;
}
