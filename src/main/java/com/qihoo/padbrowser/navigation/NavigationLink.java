/*
 * A plain holder for one navigation link's title and url.
 */
package com.qihoo.padbrowser.navigation;

public class NavigationLink {
	public String title;
	public String url;
}
