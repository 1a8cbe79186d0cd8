/*
 * Keeps the ordered list of open tabs and a separate active-tab reference. createTab builds a
 * BrowserTabView, configures its WebView from BrowserSettings and inserts it in the list; lookups
 * go by position, by identity or by hashCode as the id. Lifecycle and timer calls are forwarded
 * only to the active tab.
 */
package com.qihoo.padbrowser.component;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qihoo.padbrowser.settings.BrowserSettings;
import com.qihoo.padbrowser.view.BrowserTabView;

import java.util.ArrayList;

/**
 * Manages the tabs and the active tab.
 */
public class TabManager {
	/**
	 * List order is tab order; index-based calls here use it.
	 */
	private ArrayList tabs = new ArrayList(
			15);
	/**
	 * Set only through setActiveTab; removeTab does not clear it, so it can point to a tab no
	 * longer in the list.
	 */
	private Tab activeTab;

	private final void configureWebView(WebView webview) {
		webview.setScrollbarFadingEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setMapTrackballToArrowKeys(false); // use trackball directly

		WebSettings settings = webview.getSettings();
		settings.setBuiltInZoomControls(true);
		BrowserSettings.getInstance().applySettings(settings);
	}

	public int indexOfTab(Tab tab) {
		return tabs.indexOf(tab);
	}

	public Tab getActiveTab() {
		return activeTab;
	}
	
	/**
	 * Ids are hashCodes; the first tab whose hashCode matches is returned, or null if none
	 * matches.
	 */
	public Tab getTabById(int id){
		for(final Object o : tabs){
			final Tab t = (Tab)o;
			if (t.hashCode() == id){
				return t;
			}
		}
		return null;
	}

	public Tab createTab(int index, Context context,
			View.OnCreateContextMenuListener onCreateContextMenuListener) {
		final BrowserTabView view = new BrowserTabView(context);
		configureWebView(view);
		view.setNightMode(BrowserSettings.getInstance().isNightMode());
		// -1 appends to the end; any other index inserts there and shifts later tabs right.
		if (index == -1) {
			tabs.add(view);
		} else {
			tabs.add(index, view);
		}
		view.setOnCreateContextMenuListener(onCreateContextMenuListener);
		return view;
	}

	public int getTabCount() {
		return tabs.size();
	}

	public Tab getTab(int position) {
		return (Tab) tabs.get(position);
	}

	public void setActiveTab(Tab tab) {
		activeTab = tab;

	}

	/**
	 * Returns null when the tab was not in the list.
	 */
	public Tab removeTab(Tab tab) {
		if (!tabs.remove(tab)) {
			return null;
		}
		return tab;
	}

	/**
	 * Returns the live list, so changes made by callers change this manager's tabs.
	 */
	public ArrayList getTabs() {
		return tabs;
	}

	/**
	 * Gives -1 when no tab is active or the active tab has been removed.
	 */
	public int getActiveTabIndex() {
		return tabs.indexOf(activeTab);
	}

	public void pauseActiveTab() {
		if (activeTab != null) {
			activeTab.onPause();
		}
	}

	public void resumeActiveTab() {
		if (activeTab != null) {
			activeTab.onResume();
		}
	}

	public void pauseActiveTimers() {
		if (activeTab != null) {
			activeTab.pauseTimers();
		}
	}

	public void resumeActiveTimers() {
		if (activeTab != null) {
			activeTab.resumeTimers();
		}
	}

}
