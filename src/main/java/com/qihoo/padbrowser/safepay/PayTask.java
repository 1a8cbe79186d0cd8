/*
 * Runs one payment on a background thread. It waits for the service, makes the calls with the
 * client's callback and the order info, unbinds, and posts the result string to the given handler.
 */
package com.qihoo.padbrowser.safepay;

import android.os.Handler;
import android.os.Message;

import com.qihoo.padbrowser.dialogs.Logger;

class  PayTask
    implements Runnable
{

    final AlipayServiceClient owner;
    final String orderInfo;
    final int what;
    final Handler handler;

    PayTask(AlipayServiceClient client , String info , int what , Handler handler)
    {
        super();
        owner = client;
        orderInfo = info;
        this.what = what;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        try {
			// Wait until the pay service has been bound
			synchronized (owner.lock) {
				// Tested under the lock, so the connection cannot set the field and notify between
				// this test and the wait.
				if (owner.payService == null)
					owner.lock.wait();
			}
			owner.payService.a(owner.callback);
			String result = owner.payService.a(orderInfo);
			Logger.logVerbose(AlipayServiceClient.TAG, "After Pay: " + result);
			owner.running = false;
			owner.payService.b(owner.callback);
			owner.context.getApplicationContext().unbindService(owner.connection);
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			owner.context.getApplicationContext().unbindService(owner.connection);
			Message msg = new Message();
			msg.what = what;
			msg.obj = e.toString();
			handler.sendMessage(msg);
		}
    }
}
