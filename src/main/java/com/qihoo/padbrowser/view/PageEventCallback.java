/*
 * Callback contract for page load results and later page updates.
 */
package com.qihoo.padbrowser.view;

interface PageEventCallback {

    void onLoad(String url, int state, String errorInfo,
            String pageTitle, boolean canBookmark);

    void onUpdate();
}
