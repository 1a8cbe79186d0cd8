/*
 * Runs one payment request against a bound remote service. pay binds the service if it is not yet
 * bound and starts a PayTask thread, which waits until PayServiceConnection fills payService under
 * lock. The running flag turns away a second call until PayTask clears it.
 */
package com.qihoo.padbrowser.safepay;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

public class AlipayServiceClient
{

    static final String TAG;
    /**
     * Monitor shared with PayServiceConnection and PayTask; the connection notifies it once
     * payService is set.
     */
    Integer lock;
    com.a.a.a.a_2 payService;
    boolean running;
    Context context;
    ServiceConnection connection;
    com.a.a.a.d callback;

    public AlipayServiceClient()
    {
        lock = Integer.valueOf(0);
        payService = null;
        running = false;
        context = null;
        connection = new PayServiceConnection(this);
        callback = new PayServiceCallback(this);
    }

    public boolean pay(String orderInfo , Handler handler , int msgCode , Context context)
    {
        if (running)
            return false;
        running = true;
        this.context = context;
        // The service is bound by the name of its interface class
        if (payService == null) {
            Intent intent = new Intent(com.a.a.a.a_2.class.getName());
            intent.setPackage("com.alipay.android.app");
            context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        (new Thread(new PayTask(this, orderInfo,msgCode,handler))).start();
        return true;
    }

    static 
    {
        TAG = AlipayServiceClient.class.getSimpleName();
    }
}
