/*
 * Starts the browser as the launcher does and checks its first layout: the content layout is the
 * window's first child, the header holds the URL bar and a tab bar, and the home page is shown
 * beneath the header.
 */
package com.qihoo.padbrowser;

import android.view.View;

import com.qihoo.padbrowser.view.BrowserContentLayout;
import com.qihoo.padbrowser.view.NavigationView;
import com.qihoo.padbrowser.view.TabBar;
import com.qihoo.padbrowser.view.UrlBar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BrowserStartTest extends BrowserTestBase {

	@Test
	public void launcherShowsHeaderAboveHomePage() {
		BrowserActivity activity = start();
		View root = activity.findViewById(android.R.id.content);
		assertTrue(((android.view.ViewGroup) root).getChildAt(0) instanceof BrowserContentLayout);
		View header = activity.findViewById(R.id.navigation_header);
		assertNotNull(header);
		assertTrue(header.findViewById(R.id.url_bar) instanceof UrlBar);
		TabBar tabBar = find(header, TabBar.class);
		// A fresh start has a single tab, so the tab bar's first child group has exactly one
		// child.
		assertEquals(1, ((android.view.ViewGroup) tabBar.getChildAt(0)).getChildCount());
		NavigationView home = find(root, NavigationView.class);
		assertTrue(home.isShown());
		assertTrue(home.getTop() >= header.getBottom());
	}
}
