/*
 * Icon task bound to one browser tab: it stores the finished icon resource id on the tab and
 * reports it to the tab's listener with the tab.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;

import com.qihoo.padbrowser.task.IconTask;

class FaviconLoadTask extends IconTask {

    final BrowserTabView tab;

    FaviconLoadTask(BrowserTabView browserTabView, Context context) {
        super(context);
        tab = browserTabView;
    }

    @Override
    protected void onFaviconReady(Integer resId) {
        // only the tab's latest task may publish its result
        if (this == tab.faviconTask) {
            // Without the check, a stale result would overwrite the icon of the page that replaced
            // it.
            tab.faviconId = resId;
            if (tab.eventListener != null) {
                tab.eventListener.onAction(
                        65863682, tab, resId);
            }
        }
    }

}
