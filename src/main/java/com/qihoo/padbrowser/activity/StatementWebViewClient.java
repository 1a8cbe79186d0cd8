/*
 * Keeps every link the user follows inside the same WebView by loading it there and returning
 * true.
 */
package com.qihoo.padbrowser.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StatementWebViewClient extends WebViewClient
{

    final Activity statementActivity;

    public StatementWebViewClient(Activity activity)
    {
        statementActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
