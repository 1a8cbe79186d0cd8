package com.a.a.a;

import android.os.Binder;
import android.os.IBinder;

/**
 * Stands for the Alipay SDK's Binder stub of the pay service (its obfuscated name): a pay service
 * extends it, and a(IBinder) gives the bound service back as its interface. Payment is a billing
 * service and is not rebuilt: this plain stand-in serves only a service in the same process.
 */
public abstract class b extends Binder implements a_2 {
	private static final String DESCRIPTOR = a_2.class.getName();

	public b() {
		attachInterface(this, DESCRIPTOR);
	}

	public static a_2 a(IBinder binder) {
		return binder == null ? null : (a_2) binder.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
