/*
 * Process-wide entry point that routes payment URLs from the browser to the matching PayHandler.
 * init must run first to set the context and add the handlers. canHandleUrl tests a URL, while
 * dispatchPayUrl picks the first matching handler, checks its plugin, and shows a short wait
 * dialog before DismissDialogTask starts the payment. As a Destroyable registered with the
 * listener hub, release frees the handlers and drops the singleton.
 */
package com.qihoo.padbrowser.safepay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.qihoo.padbrowser.ActivityListenerHub;
import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.Destroyable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SafePayManager implements Destroyable {
    public static final String TAG = SafePayManager.class.getSimpleName();

    private static SafePayManager instance = null;
    private Context context = null;
    private List handlers = new ArrayList();

    private SafePayManager() {
        ActivityListenerHub.getInstance().register(this);
    }

    /**
     * Double-checked creation under the class lock. A new instance registers itself with the
     * listener hub, including after release has cleared the old one.
     */
    public static SafePayManager getInstance() {
        if (instance == null) {
            synchronized (SafePayManager.class) {
                if (instance == null) {
                    instance = new SafePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * The dialog cannot be cancelled. The delayed task runs on the calling thread's looper 2000 ms
     * later, dismissing the dialog and then calling startPay.
     */
    private void showWaitDialog(PayHandler payhandler, String url) {
        ImageView imageview = new ImageView(context);
        imageview.setImageResource(R.drawable.safe_pay_inform);
        AlertDialog alertdialog = new SafePayDialog(this, context, imageview);
        alertdialog.setCancelable(false);
        alertdialog.show();
        try {
            (new Handler()).postDelayed(new DismissDialogTask(this, alertdialog,
                    payhandler, url), 2000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init(BrowserActivity activity) {
        context = activity;
        // Order matters: dispatchPayUrl takes the first handler whose prefix matches.
        handlers.add(new AlipayHandler(activity));
        handlers.add(new UppayHandler(activity));
    }
    
    public void dispatchPayUrl(String url) {
        PayHandler handler = null;
        if (url == null)
            return;
        int size = handlers.size();
        for (int i = 0; i < size; i++) {
            if (!((PayHandler) handlers.get(i)).matchesUrl(url))
                continue;
            handler =((PayHandler) handlers.get(i));
            break;
        }
        // When ensurePluginInstalled returns false, neither the wait dialog nor a payment follows.
        if (handler != null && handler.ensurePluginInstalled())
             showWaitDialog(handler, url);
    }

    public boolean canHandleUrl(String url) {
    	if (url != null) {
            Iterator iterator = handlers.iterator();
            PayHandler payhandler;
            do {
                if (!iterator.hasNext())
                    return false;
                payhandler = (PayHandler) iterator.next();
            } while (!payhandler.matchesUrl(url));
            return true;
    	}
        return false;
    }

    @Override
    public void release() {
        for (Iterator iterator = handlers.iterator(); iterator.hasNext();) {
            PayHandler payhandler = (PayHandler) iterator.next();
            try {
                payhandler.release();
            } catch (Exception exception) {
            }
        }

        // Nulling the fields and the singleton makes the next getInstance build a fresh manager,
        // which needs init again.
        handlers.clear();
        handlers = null;
        context = null;
        instance = null;
    }
}
