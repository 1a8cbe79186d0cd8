package com.a.a.a;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stands for the Alipay SDK's interface of the plugin's pay service (its obfuscated name). Payment
 * is a billing service and is not rebuilt: this is a plain stand-in.
 */
public interface a_2 extends IInterface {
	/** Registers the callback the service may use while it pays. */
	void a(d callback) throws RemoteException;

	/** Pays the order and answers resultStatus={N};memo={...};result={...}. */
	String a(String orderInfo) throws RemoteException;

	/** Unregisters the callback. */
	void b(d callback) throws RemoteException;
}
