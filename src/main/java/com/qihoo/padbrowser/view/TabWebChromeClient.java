/*
 * Forwards one browser tab's window, progress and title callbacks to the tab's event listener as
 * numbered actions. Pages get a title-based history entry when the load had no error.
 */
package com.qihoo.padbrowser.view;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qihoo.padbrowser.dialogs.FaviconLoader;
import com.qihoo.padbrowser.settings.BrowserSettings;

class TabWebChromeClient extends WebChromeClient {

    final BrowserTabView tab;

    TabWebChromeClient(BrowserTabView tab) {
        this.tab = tab;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        if (tab.eventListener != null) {
            // The listener's return value is unboxed as the answer to the WebView; without a
            // listener the default WebChromeClient behaviour applies.
            return ((Boolean) tab.eventListener.onAction(
                    65798147, tab, isDialog,
                    isUserGesture, resultMsg)).booleanValue();
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (tab.eventListener != null) {
            tab.eventListener.onAction(
                    65798145, tab,
                    newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Pages flagged by TabWebViewClient with a bad-URL or host-lookup error are not written to
        // history.
        if (!tab.hasLoadError) {
            FaviconLoader.getInstance().saveHistory(
                    tab.getContext().getContentResolver(),
                    view.getUrl(), title, false);
        }
        if (tab.eventListener != null) {
            tab.eventListener.onAction(
                    65798146, tab, title);
            // The extra action is sent only when analytics is enabled in settings.
            if (BrowserSettings.getInstance().isAnalyticsEnabled()) {
                tab.eventListener.onAction(
                        65929217, tab);
            }
        }
    }
}
