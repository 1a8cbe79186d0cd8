/*
 * A navigation section holding its index, title, site and a raw list that NavigationData fills
 * with NavigationLink objects.
 */
package com.qihoo.padbrowser.navigation;

import java.util.List;

public class NavigationParagraph {
	public int index;
	public String title;
	public String site;
	public List links;
}
