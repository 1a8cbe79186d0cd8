/*
 * Bridges the service binding to PayTask. On connect it stores the wrapped binder in the client
 * and wakes the thread waiting on the client's lock; on disconnect it clears the reference.
 */
package com.qihoo.padbrowser.safepay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PayServiceConnection
    implements ServiceConnection
{

    final AlipayServiceClient owner;

    PayServiceConnection(AlipayServiceClient owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        synchronized (owner.lock)
        {
            owner.payService = com.a.a.a.b.a(service);
            owner.lock.notify();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        owner.payService = null;
    }
}
