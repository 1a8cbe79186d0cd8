package com.qihoo.padbrowser.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class StatementWebViewClient extends WebViewClient
{

    final InstallStatementActivity statementActivity;

    StatementWebViewClient(InstallStatementActivity activity)
    {
        statementActivity = activity;
    }

    /**
     * Every link loads in this same WebView. Returning true keeps any other app from being asked
     * to open it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
