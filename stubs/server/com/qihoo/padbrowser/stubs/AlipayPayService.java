package com.qihoo.padbrowser.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands for the pay service of the Alipay plugin (app com.alipay.android.app) that safepay binds
 * to pay an order. Payment is a billing service and is not rebuilt: this plain stand-in keeps each
 * order it is given and answers it unpaid (resultStatus 6001). Only a test's own call to
 * answerPaid() makes it answer paid (9000), with the order and success="true" as the result, so the
 * order's call_back_url comes back to the browser.
 */
public class AlipayPayService extends com.a.a.a.b {
	public static final String PLUGIN_PACKAGE = "com.alipay.android.app";
	private final List<String> orders = new ArrayList<String>();
	private volatile boolean paid;

	/**
	 * Installs the plugin's package under Robolectric and answers every bind with the service it
	 * returns.
	 */
	public static AlipayPayService install(Application app) {
		PackageInfo info = new PackageInfo();
		info.packageName = PLUGIN_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		AlipayPayService service = new AlipayPayService();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(PLUGIN_PACKAGE, AlipayPayService.class.getName()), service);
		return service;
	}

	/** Test only: the next orders are paid. */
	public void answerPaid() {
		paid = true;
	}

	public synchronized List<String> getOrders() {
		return new ArrayList<String>(orders);
	}

	@Override
	public void a(com.a.a.a.d callback) {
	}

	@Override
	public synchronized String a(String orderInfo) {
		orders.add(orderInfo);
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={未支付};result={}";
	}

	@Override
	public void b(com.a.a.a.d callback) {
	}
}
