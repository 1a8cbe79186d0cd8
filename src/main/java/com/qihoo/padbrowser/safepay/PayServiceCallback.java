package com.qihoo.padbrowser.safepay;

import android.os.Binder;
import android.os.IBinder;

/**
 * The callback an AlipayServiceClient registers with the pay service while it pays.
 */
class PayServiceCallback extends Binder
    implements com.a.a.a.d
{

    final AlipayServiceClient owner;

    PayServiceCallback(AlipayServiceClient owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }
}
