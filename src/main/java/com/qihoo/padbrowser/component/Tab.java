/*
 * Contract for one browser tab, covering navigation, page loading, lifecycle and timers, parent
 * and child links between tabs, home-page flags and per-tab options such as night mode and
 * closeability. TabManager creates each tab as a BrowserTabView and stores and returns it through
 * this type, so the manager works with tabs only through these methods. It pauses and resumes the
 * active tab and its timers through them.
 */
package com.qihoo.padbrowser.component;

import android.content.Context;
import android.view.View;

import com.qihoo.padbrowser.dialogs.ActionListener;

import java.util.ArrayList;

public interface Tab {
	/**
	 * Child tabs and getParentTab/setParentTab together link tabs into a tree.
	 */
	public abstract void addChildTab(Tab child);

	public abstract boolean canGoBack();

	public abstract boolean canGoForward();

	public abstract void destroy();

	public abstract ArrayList getChildTabs();

	public abstract int getProgress();

	public abstract String getTitle();

	public abstract Integer getTabId();
	
	public abstract String getUrl();

	public abstract View getView();

	public abstract int getVerifyResult();

	public abstract void goBackOrForward(int steps);

	public abstract boolean isLoaded();

	public abstract boolean isSecure();

	public abstract boolean isIncognito();

	public abstract boolean isInitialized();

	public abstract void loadUrl(String url);

	/**
	 * TabManager calls onPause/onResume and pauseTimers/resumeTimers through separate methods, so
	 * one pair can be called without the other.
	 */
	public abstract void onPause();

	public abstract void onResume();

	public abstract void openUrl(Context context, String url);

	public abstract void pauseTimers();

	public abstract void reload(); 

	public abstract void resumeTimers();

	public abstract boolean isShowingHomePage();
	
	public abstract void setIsShowingHomePage(boolean isShowingHomePage);
	
	public abstract boolean isCanShowHomePage();
	
	public abstract void setCanShowHomePage(boolean isCanShowHomePage);
	
	public abstract void setCloseable(boolean closeable);	

	public abstract void setForeground(boolean foreground);

	public abstract Tab getParentTab();
	
	public abstract void setParentTab(Tab parent);

	public abstract void setActionListener(ActionListener actionListener);
	
	public abstract void setNightMode(boolean nightmode);
	
	public abstract void stopLoading();

}
