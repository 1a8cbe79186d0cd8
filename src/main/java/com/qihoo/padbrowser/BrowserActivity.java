package com.qihoo.padbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.padbrowser.bookmark.BookmarkSessionManager;
import com.qihoo.padbrowser.component.FrequentVisitConfig;
import com.qihoo.padbrowser.component.Tab;
import com.qihoo.padbrowser.component.TabManager;
import com.qihoo.padbrowser.component.UsageTracker;
import com.qihoo.padbrowser.component.util.MenuClickListener;
import com.qihoo.padbrowser.db.HistoryContract;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.dialogs.AppUtils;
import com.qihoo.padbrowser.dialogs.DataCleaner;
import com.qihoo.padbrowser.dialogs.DialogFactory;
import com.qihoo.padbrowser.env.AppEnv;
import com.qihoo.padbrowser.navigation.HistoryObserver;
import com.qihoo.padbrowser.navigation.NavigationData;
import com.qihoo.padbrowser.navigation.UrlInfo;
import com.qihoo.padbrowser.safepay.SafePayManager;
import com.qihoo.padbrowser.search.SearchEngineManager;
import com.qihoo.padbrowser.settings.BrowserSettings;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.HipReporter;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.update.StartupManager;
import com.qihoo.padbrowser.update.UpdaterHelper;
import com.qihoo.padbrowser.view.BrightnessView;
import com.qihoo.padbrowser.view.BrowserContentLayout;
import com.qihoo.padbrowser.view.BrowserTabView;
import com.qihoo.padbrowser.view.NavigationView;
import com.qihoo.padbrowser.view.PageScrollBar;
import com.qihoo.padbrowser.view.PopWindowMenuContainer;
import com.qihoo.padbrowser.view.TabStrip;
import com.qihoo.padbrowser.view.UrlBar;

import java.util.ArrayList;

/**
 * The browser window and its controller: the header (tab strip over the URL bar) above the active
 * tab's page or the home page, in a BrowserContentLayout. Every view reports to onAction. A tab's
 * id is its hashCode. One NavigationView is the home page of whichever tab shows it.
 */
public class BrowserActivity extends Activity implements ActionListener {

	private final TabManager tabManager = new TabManager();
	private BrowserContentLayout contentLayout;
	private TabStrip tabStrip;
	private UrlBar urlBar;
	private NavigationView navigationView;
	private PageScrollBar pageScrollBar;
	private PopWindowMenuContainer popup;
	private HistoryObserver historyObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppEnv.init(this);
		FrequentVisitConfig.init(this);
		SafePayManager.getInstance().init(this);
		StartupManager.runStartupChecks(this);
		boolean agreementShown = StartupManager.showUserAgreement(this);
		BookmarkSessionManager.getInstance().init(this);
		new HipReporter(this).scheduleUpload();
		historyObserver = new HistoryObserver(new UsageTracker(this));
		getContentResolver().registerContentObserver(HistoryContract.HISTORY_URI, true, historyObserver);
		setRequestedOrientation(BrowserSettings.getInstance().getScreenOrientation());

		View header = getLayoutInflater().inflate(R.layout.browser_main, null);
		tabStrip = (TabStrip) header.findViewById(R.id.tab_strip);
		tabStrip.setActionListener(this);
		urlBar = (UrlBar) header.findViewById(R.id.url_bar);
		contentLayout = new BrowserContentLayout(this);
		contentLayout.setHeaderView(header);
		setContentView(contentLayout);
		navigationView = new NavigationView(this, 0);
		// The listener goes first: each navigation item copies it when it is made.
		navigationView.setActionListener(this);
		navigationView.setNavigationPageHeaderInfo(NavigationData.getHeaders(this));
		navigationView.setNavigationPageInfo(NavigationData.getParagraphs(this));
		pageScrollBar = new PageScrollBar(this);
		pageScrollBar.setActionListener(this);
		updatePageButtons();
		popup = new PopWindowMenuContainer(this);
		popup.setActionListener(this);
		openTab(getViewUrl(getIntent()));
		BrightnessView.applyStoredBrightness(this);

		if (agreementShown) {
			// The agreement page starts the browser again once it is accepted.
			finish();
		} else {
			UpdaterHelper.checkForUpdate(this);
			if (DataCleaner.getInstance().hasData(this)) {
				DialogFactory.createRecoverDialog(this);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String url = getViewUrl(intent);
		if (url != null) {
			openTab(url);
		}
	}

	/** Choices made on the settings page (or its reset) reach the tabs already open. */
	@Override
	protected void onResume() {
		super.onResume();
		for (Object tab : tabManager.getTabs()) {
			BrowserSettings.getInstance().applySettings(((WebView) ((Tab) tab).getView()).getSettings());
		}
	}

	/** The open pages are kept while the browser leaves the screen; an exit keeps none. */
	@Override
	protected void onPause() {
		super.onPause();
		DataCleaner.getInstance().saveTabs(this, isFinishing() ? new ArrayList() : tabManager.getTabs());
	}

	@Override
	protected void onDestroy() {
		dismissPopup();
		getContentResolver().unregisterContentObserver(historyObserver);
		ActivityListenerHub.getInstance().releaseAll();
		super.onDestroy();
	}

	/**
	 * The page goes back; at the start of its history a tab shows its home page, a child tab
	 * closes and gives way to its parent while that is open, and on the home page the exit dialog
	 * opens. An open popup just closes.
	 */
	@Override
	public void onBackPressed() {
		Tab tab = tabManager.getActiveTab();
		if (popup.getParent() != null) {
			dismissPopup();
		} else if (!tab.isShowingHomePage() && tab.canGoBack()) {
			tab.goBackOrForward(-1);
		} else if (!tab.isShowingHomePage() && tab.isCanShowHomePage()) {
			showHomePage(tab);
		} else if (!tab.isShowingHomePage() && tabManager.indexOfTab(tab.getParentTab()) >= 0) {
			Tab parent = tab.getParentTab();
			closeTab(tab);
			setActiveTab(parent);
		} else {
			DialogFactory.createExitConfirmDialog(this, null).show();
		}
	}

	/**
	 * A tab's long-press menu: a link can be copied.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (((WebView) v).getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
			menu.add(R.string.main_copy_link).setOnMenuItemClickListener(
					new MenuClickListener((BrowserTabView) v));
		}
	}

	/** Safe pay's view of the tabs (getCurrentUrl, loadUrl). */
	public BrowserActivity getTabController() {
		return this;
	}

	/** With getUiController, the path PopWindowMenuContainer takes to getScreenWidth. */
	public BrowserActivity getController() {
		return this;
	}

	public BrowserActivity getUiController() {
		return this;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public Tab getActiveTab() {
		return tabManager.getActiveTab();
	}

	/**
	 * The active tab's URL, "" while it has none.
	 */
	public String getCurrentUrl() {
		String url = tabManager.getActiveTab().getUrl();
		return url == null ? "" : url;
	}

	/**
	 * Loads url in the active tab, which leaves its home page for it.
	 */
	public void loadUrl(String url) {
		Tab tab = tabManager.getActiveTab();
		tab.loadUrl(url);
		showPage(tab);
	}

	/**
	 * A new active tab at the end of the strip, on its home page or loading url.
	 */
	public void openTab(String url) {
		addTab(true, true);
		if (url != null) {
			loadUrl(url);
		}
	}

	/**
	 * Opens content in the popup with its arrow under the middle of anchor.
	 */
	public void showPopup(View anchor, View content) {
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		popup.showAtPosition(location[0] + anchor.getWidth() / 2, content);
	}

	private void dismissPopup() {
		if (popup.getParent() != null) {
			getWindowManager().removeView(popup);
		}
	}

	private static String getViewUrl(Intent intent) {
		return Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
				? intent.getData().toString() : null;
	}

	private Tab addTab(boolean homePage, boolean foreground) {
		Tab tab = tabManager.createTab(-1, this, this);
		tab.setActionListener(this);
		tab.setCanShowHomePage(homePage);
		tabStrip.addTab(tab.hashCode(), tabManager.getTabCount() - 1, tabManager.getTabCount() > 1);
		if (homePage) {
			showHomePage(tab);
		}
		if (foreground) {
			setActiveTab(tab);
		}
		return tab;
	}

	/**
	 * A page's new window: a child tab, in front unless the open-url way is "newbg". With
	 * "current" the tapped link loads in the tab that asked, and no window is made.
	 */
	private Boolean openChildTab(Tab parent, Message resultMsg) {
		String way = BrowserSettings.getInstance().getOpenUrlWay();
		if ("current".equals(way)) {
			String url = ((WebView) parent.getView()).getHitTestResult().getExtra();
			if (url != null) {
				parent.loadUrl(url);
			}
			return Boolean.FALSE;
		}
		Tab child = addTab(false, !"newbg".equals(way));
		parent.addChildTab(child);
		child.setParentTab(parent);
		((WebView.WebViewTransport) resultMsg.obj).setWebView((WebView) child.getView());
		resultMsg.sendToTarget();
		return Boolean.TRUE;
	}

	/**
	 * The last tab is kept: its page gives way to the home page, and on the home page the exit
	 * dialog opens. Otherwise the tab goes and its right neighbour (or the new last tab) takes over.
	 */
	private void closeTab(Tab tab) {
		if (tabManager.getTabCount() == 1) {
			if (tab.isShowingHomePage()) {
				StatisticsManager.getInstance().record(EventKeys.CLOSE_TAB_EXIT, 1);
				DialogFactory.createExitConfirmDialog(this, null).show();
			} else {
				StatisticsManager.getInstance().record(EventKeys.CLOSE_TAB_BACK_HOME, 1);
				showHomePage(tab);
			}
			return;
		}
		int index = tabManager.indexOfTab(tab);
		tabManager.removeTab(tab);
		tabStrip.removeTab(tab.hashCode(), true);
		if (tab == tabManager.getActiveTab()) {
			setActiveTab(tabManager.getTab(Math.min(index, tabManager.getTabCount() - 1)));
		}
		tab.destroy();
	}

	private void setActiveTab(Tab tab) {
		tabManager.pauseActiveTab();
		tabManager.setActiveTab(tab);
		tabManager.resumeActiveTab();
		tabStrip.setActiveTab(tab.hashCode());
		showActiveTab();
	}

	/**
	 * Puts the active tab's page, or the home page with fresh frequent visits, under the header.
	 */
	private void showActiveTab() {
		Tab tab = tabManager.getActiveTab();
		boolean home = tab.isShowingHomePage();
		if (home) {
			navigationView.setUrlInfo(HistoryManager.getFrequentVisits(this,
					FrequentVisitConfig.getInstance().frequentVisitNumber, navigationView));
		}
		contentLayout.setTabContent(home ? navigationView : tab.getView());
		urlBar.setUrl(home ? null : tab.getUrl());
		urlBar.setProgress(home ? 100 : tab.getProgress());
	}

	private void showHomePage(Tab tab) {
		tab.setIsShowingHomePage(true);
		tabStrip.setTabTitle(tab.hashCode(), getString(R.string.main_home));
		if (tab == tabManager.getActiveTab()) {
			showActiveTab();
		}
	}

	private void showPage(Tab tab) {
		if (tab.isShowingHomePage()) {
			tab.setIsShowingHomePage(false);
			if (tab == tabManager.getActiveTab()) {
				showActiveTab();
			}
		}
	}

	private void updatePageButtons() {
		boolean enabled = BrowserSettings.getInstance().isPageButtonEnabled();
		if (enabled != (pageScrollBar.getParent() != null)) {
			contentLayout.setPageSwitcher(enabled ? pageScrollBar : null);
		}
	}

	/**
	 * The action codes of the views (see each sender). A tab's events name the tab first.
	 */
	@Override
	public Object onAction(int action, Object... args) {
		Tab tab = args.length > 0 && args[0] instanceof Tab ? (Tab) args[0] : null;
		boolean active = tab != null && tab == tabManager.getActiveTab();
		switch (action) {
		case 0x3E9000D: // popup dismissed; the menu may have turned the page buttons or night mode on or off
			dismissPopup();
			updatePageButtons();
			for (Object open : tabManager.getTabs()) {
				((Tab) open).setNightMode(BrowserSettings.getInstance().isNightMode());
			}
			break;
		case 0x3E9000E: // search engine chosen: name, position
			SearchEngineManager.setCurrentEngine(this, (Integer) args[1]);
			urlBar.setEngine((Integer) args[1]);
			dismissPopup();
			break;
		case 0x3E9000F: // a URL from the history or bookmark popup
			dismissPopup();
			loadUrl((String) args[0]);
			break;
		case 0x3EA0002: // remove a frequent visit: the tile's UrlInfo
			HistoryManager.removeFrequentVisit(((UrlInfo) args[0]).id, this);
			showActiveTab();
			break;
		case 0x3EA0003: // home page screen changed
			navigationView.setSelectedButton((Integer) args[0]);
			break;
		case 0x3EA0004: // a home page link or frequent visit
			loadUrl((String) args[0]);
			break;
		case 0x3EA0005: // expand or collapse a paragraph: position, expand
			navigationView.showNavigationPage((Integer) args[0], (Boolean) args[1]);
			break;
		case 0x3EB0001: // page started: tab, url, favicon
			showPage(tab);
			tabStrip.setTabTitle(tab.hashCode(), (String) args[1]);
			// fall through
		case 0x3EB0003: // history updated: tab, url, isReload
			if (active) {
				urlBar.setUrl((String) args[1]);
			}
			break;
		case 0x3EB0002: // page finished: tab, url
			if (active) {
				urlBar.setProgress(100);
			}
			break;
		case 0x3EB0004: // a link in the page: the tab loads it itself
			return Boolean.FALSE;
		case 0x3EC0001: // progress: tab, percent
			if (active) {
				urlBar.setProgress((Integer) args[1]);
			}
			break;
		case 0x3EC0002: // title: tab, title
			tabStrip.setTabTitle(tab.hashCode(), (String) args[1]);
			break;
		case 0x3EC0003: // new window: tab, isDialog, isUserGesture, resultMsg
			return openChildTab(tab, (Message) args[3]);
		case 0x3ED0002: // page icon ready: tab, drawable id
			if (active) {
				urlBar.setIcon((Integer) args[1]);
			}
			break;
		case 0x3EE0004: // rotation lock: orientation
			setRequestedOrientation((Integer) args[0]);
			break;
		case 0x3EE0005: // feedback
			openTab(AppUtils.getFeedbackUrl(this));
			break;
		case 0x3EF0001: // page down
			((WebView) tabManager.getActiveTab().getView()).pageDown(false);
			break;
		case 0x3EF0002: // page up
			((WebView) tabManager.getActiveTab().getView()).pageUp(false);
			break;
		case 0x3F00001: // close tab: tab id
			closeTab(tabManager.getTabById((Integer) args[0]));
			break;
		case 0x3F00004: // new tab
			openTab(null);
			break;
		case 0x3F00005: // switch tab: tab id
			setActiveTab(tabManager.getTabById((Integer) args[0]));
			break;
		}
		return null;
	}
}
