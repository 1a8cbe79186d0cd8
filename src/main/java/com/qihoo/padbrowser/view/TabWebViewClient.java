/*
 * Tracks one browser tab's load state for the WebView and reports each stage to the tab's event
 * listener. onPageStarted clears the error flag and sets isLoading, onReceivedError sets the flag
 * for bad URLs and failed host lookups, and onPageFinished clears isLoading. While the flag is
 * set, doUpdateVisitedHistory and the chrome client skip history writes. URLs that SafePayManager
 * can handle are handed to it instead of being reported as a load.
 */
package com.qihoo.padbrowser.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.padbrowser.dialogs.FaviconLoader;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.safepay.SafePayManager;
import com.qihoo.padbrowser.settings.BrowserSettings;

class TabWebViewClient extends WebViewClient {
    final BrowserTabView tab;

    TabWebViewClient(BrowserTabView tab) {
        this.tab = tab;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url,
                                       boolean isReload) {
        // Reloads and failed loads are not saved.
        if (!isReload && !tab.hasLoadError) {
            FaviconLoader.getInstance().saveHistory(
                    tab.getContext().getContentResolver(),
                    tab.getUrl(), tab.getTitle(), tab.fromInput);
        }
        // fromInput is cleared after every history update, so it applies to one entry at most.
        tab.fromInput = false; //reset
        if (tab.eventListener != null) {
            tab.eventListener.onAction(
                    65732611, tab, url,
                    isReload);
            if (BrowserSettings.getInstance().isAnalyticsEnabled()) {
                tab.eventListener.onAction(
                        65929217, tab);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Cleared before notifying, so the listener sees the finished state.
        tab.isLoading = false;
        if (tab.eventListener != null) {
            tab.eventListener.onAction(
                    65732610, tab, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reset at the start of each load, so an error from the previous page does not block
        // history for this one.
        tab.hasLoadError = false;
        if (SafePayManager.getInstance().canHandleUrl(url)) {
            SafePayManager.getInstance().dispatchPayUrl(url);
        } else {
            // Pay URLs skip this block, so isLoading stays unchanged and no start actions are
            // sent.
            tab.isLoading = true;
            if (tab.eventListener != null) {
                tab.eventListener.onAction(
                        65732609, tab, url,
                        favicon);
                tab.eventListener.onAction(
                        65863681, tab, url);
                if (BrowserSettings.getInstance().isAnalyticsEnabled()) {
                    tab.eventListener.onAction(
                            65929217, tab);
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // Errors from other WebViews using this client are ignored, and only bad-URL and
        // host-lookup errors set the flag.
        if (view.equals(tab)) {
            if (errorCode == WebViewClient.ERROR_BAD_URL
                    || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                tab.hasLoadError = true;
            }
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// Every navigation decision counts as a page view, intercepted ones included.
    	StatisticsManager.getInstance().record(EventKeys.TOTAL_PV,1);
        // The tab's own interception wins; otherwise the listener's Boolean decides, and without a
        // listener the default behaviour applies.
        if (tab.shouldInterceptUrl(view, url)){ 
            return true;
        } else if (tab.eventListener != null){
        	return (Boolean)tab.eventListener.onAction(
                    65732612, tab, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
