/*
 * Base for the payment schemes SafePayManager routes. Each subclass sets urlPrefix, and every
 * instance owns a PayMessageHandler that delivers service replies to handleResult.
 */
package com.qihoo.padbrowser.safepay;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;

public abstract class PayHandler {

    public BroadcastReceiver receiver;
    protected boolean running;
    protected String urlPrefix;
    protected Handler handler;

    public PayHandler() {
    	receiver = null;
    	running = false;
    	urlPrefix = "";
    	handler = new PayMessageHandler(this);
    }
    
    protected abstract void handleResult(Message message);

    public abstract void startPay(String url);

    public abstract boolean ensurePluginInstalled();

    public abstract void release();
    
    public boolean matchesUrl(String url) {
        return url != null && url.toLowerCase().startsWith(urlPrefix);
    }
}
