package com.qihoo.padbrowser.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.qihoo.padbrowser.DownloadHelper;
import com.qihoo.padbrowser.component.Tab;
import com.qihoo.padbrowser.component.util.LinkUtils;
import com.qihoo.padbrowser.dialogs.ActionListener;

import java.util.ArrayList;

/**
 * A tab: a WebView whose page and chrome events go to eventListener as action codes. Its id is
 * its hashCode, as TabManager.getTabById expects.
 */
public class BrowserTabView extends WebView implements Tab, DownloadListener {

	ActionListener eventListener;
	/** The next history entry was typed by the user; cleared once history is updated. */
	boolean fromInput;
	boolean hasLoadError;
	boolean isLoading;
	FaviconLoadTask faviconTask;
	Integer faviconId;
	private Tab parentTab;
	private final ArrayList childTabs = new ArrayList();
	private boolean showingHomePage;
	private boolean canShowHomePage;

	public BrowserTabView(Context context) {
		super(context);
		setWebViewClient(new TabWebViewClient(this));
		setWebChromeClient(new TabWebChromeClient(this));
		setDownloadListener(this);
		// Lets a page's new-window request reach TabWebChromeClient.onCreateWindow.
		getSettings().setSupportMultipleWindows(true);
		faviconTask = new FaviconLoadTask(this, context);
		faviconTask.execute();
	}

	/**
	 * Opens a zhushou360:// link as the http URL it carries; other URLs load as they are.
	 */
	boolean shouldInterceptUrl(WebView view, String url) {
		String realUrl = LinkUtils.resolveRedirectUrl(url);
		if (realUrl.equals(url)) {
			return false;
		}
		view.loadUrl(realUrl);
		return true;
	}

	/**
	 * The context menu's item: copies the link that was long-pressed.
	 */
	public void onMenuClick() {
		LinkUtils.copyToClipboard(getContext(), getHitTestResult().getExtra());
	}

	/**
	 * Selects the page's text (looked up by name through ThreadBuffers.getSelectTextMethod).
	 */
	public void selectText() {
		evaluateJavascript("document.execCommand('selectAll')", null);
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		DownloadHelper.startDownload((Activity) getContext(), url, userAgent, contentDisposition,
				mimetype, false, false);
	}

	@Override
	public void addChildTab(Tab child) {
		childTabs.add(child);
	}

	@Override
	public ArrayList getChildTabs() {
		return childTabs;
	}

	@Override
	public Integer getTabId() {
		return hashCode();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getVerifyResult() {
		return 0;
	}

	@Override
	public boolean isLoaded() {
		return !isLoading;
	}

	@Override
	public boolean isSecure() {
		return URLUtil.isHttpsUrl(getUrl());
	}

	@Override
	public boolean isIncognito() {
		return false;
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public void openUrl(Context context, String url) {
		loadUrl(url);
	}

	@Override
	public boolean isShowingHomePage() {
		return showingHomePage;
	}

	@Override
	public void setIsShowingHomePage(boolean isShowingHomePage) {
		showingHomePage = isShowingHomePage;
	}

	@Override
	public boolean isCanShowHomePage() {
		return canShowHomePage;
	}

	@Override
	public void setCanShowHomePage(boolean isCanShowHomePage) {
		canShowHomePage = isCanShowHomePage;
	}

	@Override
	public void setCloseable(boolean closeable) {
	}

	@Override
	public void setForeground(boolean foreground) {
	}

	@Override
	public Tab getParentTab() {
		return parentTab;
	}

	@Override
	public void setParentTab(Tab parent) {
		parentTab = parent;
	}

	@Override
	public void setActionListener(ActionListener actionListener) {
		eventListener = actionListener;
	}

	/** In night mode the page is drawn through a layer that inverts its colours. */
	@Override
	public void setNightMode(boolean nightmode) {
		Paint invert = null;
		if (nightmode) {
			invert = new Paint();
			invert.setColorFilter(new ColorMatrixColorFilter(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255,
					0, 0, -1, 0, 255, 0, 0, 0, 1, 0 }));
		}
		setLayerType(nightmode ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, invert);
	}
}
