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
		TabBar tabBar = findFirst(header, TabBar.class);
		assertEquals(1, ((android.view.ViewGroup) tabBar.getChildAt(0)).getChildCount());
		NavigationView home = findFirst(root, NavigationView.class);
		assertTrue(home.isShown());
		assertTrue(home.getTop() >= header.getBottom());
	}

	static <T extends View> T findFirst(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findFirst(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
