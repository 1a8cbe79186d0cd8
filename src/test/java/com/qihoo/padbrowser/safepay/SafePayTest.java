package com.qihoo.padbrowser.safepay;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.padbrowser.ActivityListenerHub;
import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.download.ui.DownloadActivity;
import com.qihoo.padbrowser.download.ui.DownloadItem;
import com.qihoo.padbrowser.stubs.AlipayPayService;
import com.qihoo.padbrowser.stubs.AlipayUpdateService;
import com.qihoo.padbrowser.view.BrowserTabView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SafePayTest extends BrowserTestBase {
	static final String SHOP = "http://shop.example.com/order";
	static final String PAID = "http://shop.example.com/paid?id=7";
	/** The shop's order: partner, trade number and call_back_url, percent-encoded in the URL. */
	static final String ORDER = "partner=\"2088\"&out_trade_no=\"7\"&call_back_url=\"" + PAID + "\"";
	static final String ALIPAY_URL = "alipay://securitypay/pay?"
			+ ORDER.replace("\"", "%22").replace("&", "%26").replace("?", "%3F");
	private ActivityController<BrowserActivity> browserController;
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void alipayPluginIsDownloadedAndItsInstallReloadsThePage() throws Exception {
		BrowserActivity activity = open();
		BrowserTabView tab = openShop(activity);
		pageStarts(tab, ALIPAY_URL);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.safepay_plugin_install_msg),
				((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
		int asked = AlipayUpdateService.getVersionsAsked().size();
		offer.findViewById(R.id.button1).performClick();
		assertFalse(offer.isShowing());
		// The plugin's update server is asked with no version; the package it offers is downloaded.
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		waitFor(() -> {
			try (Cursor row = downloads.query(new DownloadManager.Query())) {
				return row.moveToFirst() && row.getInt(row.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
						== DownloadManager.STATUS_SUCCESSFUL;
			}
		});
		List<String> versions = AlipayUpdateService.getVersionsAsked();
		assertEquals(Arrays.asList(""), versions.subList(asked, versions.size()));
		menuItem(activity, R.id.exit);
		DownloadActivity centre = follow(activity, DownloadActivity.class).get();
		ListView list = (ListView) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
		DownloadItem row = (DownloadItem) list.getChildAt(0);
		assertEquals("alipay_plugin.apk", row.getDownloadTitle().getText().toString());
		assertEquals(centre.getString(R.string.download_install), row.getDownloadBtn().getText().toString());

		// The host installs the package: the page that asked to pay is loaded again (the shadow's
		// last load is forgotten first, so that the new one shows).
		ReflectionHelpers.setField(shadowOf(tab), "lastUrl", null);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AlipayPayService.PLUGIN_PACKAGE)));
		ShadowLooper.idleMainLooper();
		assertEquals(SHOP, shadowOf(tab).getLastLoadedUrl());
	}

	@Test
	public void alipayPaysInThePlugin() throws Exception {
		AlipayPayService service = AlipayPayService.install(app);
		BrowserActivity activity = open();
		BrowserTabView tab = openShop(activity);
		waitToPay(tab, ALIPAY_URL);
		// The plugin's answer comes once the service is unbound: unpaid, so the page stays.
		waitFor(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(ORDER + "&pay_channel_id=\"10060\""), service.getOrders());
		assertEquals(SHOP, shadowOf(tab).getLastLoadedUrl());

		service.answerPaid();
		waitToPay(tab, ALIPAY_URL);
		waitFor(() -> PAID.equals(shadowOf(tab).getLastLoadedUrl()));
	}

	@Test
	public void unionPayOffersItsPluginAndLeavingReleasesIt() throws Exception {
		BrowserActivity activity = open();
		BrowserTabView tab = openShop(activity);
		waitToPay(tab, "uppay://pay?tn=7");
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.safepay_plugin_install_msg_uppay),
				((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
		Intent result = new Intent("com.qihoo.browser.safepay.UPPAY");
		assertTrue(shadowOf(app).hasReceiverForIntent(result));
		int asked = com.b.a.a_2.installRequests;
		offer.findViewById(R.id.button1).performClick();
		assertEquals(asked + 1, com.b.a.a_2.installRequests);
		assertFalse(offer.isShowing());

		browserController.pause().stop().destroy();
		browserController = null;
		assertFalse(shadowOf(app).hasReceiverForIntent(result));
		assertFalse(SafePayManager.getInstance().canHandleUrl("uppay://pay?tn=7"));
	}

	@Test
	public void payUrlsAreMatchedByTheirStart() throws Exception {
		BrowserActivity activity = open();
		SafePayManager manager = SafePayManager.getInstance();
		assertTrue(manager.canHandleUrl("AliPay://SecurityPay?a=1"));
		assertTrue(manager.canHandleUrl("uppay://x"));
		assertFalse(manager.canHandleUrl("alipay://other?a=1"));
		assertFalse(manager.canHandleUrl("http://shop.example.com/?u=alipay://securitypay"));
		assertFalse(manager.canHandleUrl(null));
		// A pay URL with no order after "?" binds no pay service.
		new AlipayHandler(activity).startPay("alipay://securitypay");
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void onlyAPaidResultLoadsItsCallBackUrl() throws Exception {
		BrowserActivity activity = open();
		BrowserTabView tab = openShop(activity);
		AlipayHandler alipay = new AlipayHandler(activity);
		// Unpaid, and PayTask's answer when the service fails
		for (String unpaid : new String[] { "resultStatus={6001};memo={};result={call_back_url=\"" + PAID + "\"}",
				"android.os.RemoteException" }) {
			alipay.handleResult(Message.obtain(null, 1, unpaid));
			assertEquals(SHOP, shadowOf(tab).getLastLoadedUrl());
		}
		alipay.handleResult(Message.obtain(null, 1, "resultStatus={9000};memo={};result={partner=\"1\""
				+ "&call_back_url=\"" + PAID + "\"&success=\"true\"}"));
		assertEquals(PAID, shadowOf(tab).getLastLoadedUrl());
	}

	@After
	public void leave() {
		if (browserController != null) {
			browserController.pause().stop().destroy();
		}
	}

	/** Starts the browser as start() does, keeping its controller so a test can leave it. */
	private BrowserActivity open() {
		// Browsers that earlier tests left open are left first, as the one Android kept would be.
		ActivityListenerHub.getInstance().releaseAll();
		browserController = Robolectric.buildActivity(BrowserActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return browserController.get();
	}

	/** The user opens the shop page from the URL bar. */
	static BrowserTabView openShop(BrowserActivity activity) {
		typeUrl(activity, SHOP);
		BrowserTabView tab = (BrowserTabView) activity.getActiveTab();
		assertEquals(SHOP, shadowOf(tab).getLastLoadedUrl());
		return tab;
	}

	/** The page navigates to url, as the WebView reports it to the tab's client. */
	static void pageStarts(BrowserTabView tab, String url) {
		WebViewClient client = shadowOf(tab).getWebViewClient();
		if (!client.shouldOverrideUrlLoading(tab, url)) {
			client.onPageStarted(tab, url, null);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The page starts the pay URL: the wait dialog shows for 2 s, then the handler pays. */
	static void waitToPay(BrowserTabView tab, String url) {
		pageStarts(tab, url);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof SafePayDialog && wait.isShowing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(wait.isShowing());
	}

	/** The manager's handler at index (0 Alipay, 1 UnionPay). */
	static PayHandler handler(int index) throws Exception {
		Field handlers = SafePayManager.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		return (PayHandler) ((List) handlers.get(SafePayManager.getInstance())).get(index);
	}
}
