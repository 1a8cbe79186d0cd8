/*
 * Handles secure-pay URLs by sending their query to a bound payment service and, when the reply's
 * status is 9000, loading the callback URL in the current tab. SafePayManager calls
 * ensurePluginInstalled first; if the plugin package is missing, a prompt appears whose confirm
 * button runs startDownload. That background check fetches an update URL, starts the download and
 * registers PackageAddedReceiver to reload the page after install. The running flag blocks a
 * second check until DownloadApkTask clears it.
 */
package com.qihoo.padbrowser.safepay;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.DownloadHelper;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.settings.CustomDialog;
import com.qihoo.padbrowser.dialogs.Logger;
import com.qihoo.padbrowser.dialogs.UrlUtils;

import java.util.List;

import org.json.JSONObject;

public class AlipayHandler extends PayHandler {

	public static final String TAG = AlipayHandler.class.getSimpleName();
	protected BrowserActivity activity;

	public AlipayHandler(BrowserActivity browseractivity) {
		activity = null;
		activity = browseractivity;
		urlPrefix = "alipay://securitypay";
	}

	/**
	 * Case-insensitive scan of all installed packages for the plugin name; an empty list gives
	 * false.
	 */
	private boolean isPluginInstalled() {
		PackageManager pm = activity.getPackageManager();
		List packages = pm.getInstalledPackages(0);
		int count = packages.size();
		for (int j = 0; j < count; j++)
			if (((PackageInfo) packages.get(j)).packageName
					.equalsIgnoreCase("com.alipay.android.app"))
				return true;

		return false;
	}

	/**
	 * Example: "a=1" becomes a=1&pay_channel_id="10060", with the value in quotes.
	 */
	private String appendChannelId(String info) {
		info = info + "&";
		info = info + "pay_channel_id=\"10060\"";
		return info;
	}

	final void startDownload() {
		if (running)
			return;
		String apkFilePath = activity.getCacheDir().getAbsolutePath()
				+ "/temp.apk";
		(new Thread(new DownloadApkTask(this, apkFilePath)))
				.start();
		running = true;
	}

	private void registerInstallReceiver() {
		String url = activity.getTabController().getCurrentUrl();
		receiver = new PackageAddedReceiver(this, url);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentfilter.addDataScheme("package");
		activity.registerReceiver(receiver, intentfilter);
	}

	/**
	 * A null PackageInfo sends an empty version. A null reply or a missing field throws inside the
	 * try, so null is returned. A URL comes back only when needUpdate equals true in any letter
	 * case.
	 */
	public String getUpdateUrl(PackageInfo info) {
		String url = null;
		JSONObject json = null;
		try {
			if (info == null) {
				json = requestUpdateInfo("");
			} else {
				json = requestUpdateInfo(info.versionName);
			}
			if (json.getString("needUpdate").equalsIgnoreCase("true")) {
				url = json.getString("updateUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	protected void handleResult(Message message) {
		String info = (String) message.obj;
		try {
			// Example: for resultStatus={9000};memo=... the status is the text between the two
			// markers, here 9000. Missing markers make substring throw, which the catch absorbs.
			int start = info.indexOf("resultStatus={");
			int end = info.indexOf("};memo");
			String status = info.substring(start + "resultStatus={".length(),
					end);
			if (status.equalsIgnoreCase("9000")) {
				// The callback URL is the text from just after &call_back_url=" up to the next
				// quote.
				start = info.indexOf("&call_back_url=\"");
				end = info.indexOf("\"", start + "&call_back_url=\"".length());
				String url = info.substring(start
						+ "&call_back_url=\"".length(), end);
				activity.getTabController().loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startPay(String url) {
		try {
			url = UrlUtils.decodeUrl(url);
			AlipayServiceClient client = new AlipayServiceClient();
			boolean result = false;
			// The URL is decoded first. With no '?' nothing is paid; otherwise everything after
			// the first '?' is the order info.
			int pos = url.indexOf("?");
			if (pos == -1)
				return;
			String info = url.substring(pos + 1);
			info = appendChannelId(info);
			// Code 1 makes PayMessageHandler route the reply to handleResult.
			result = client.pay(info, handler, 1, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean ensurePluginInstalled() {
		boolean result = isPluginInstalled();
		if (!result) {
			CustomDialog dialog = new CustomDialog(activity);
			dialog.setTitle(R.string.confirm_download_ask);
			dialog.setMessage(R.string.safepay_plugin_install_msg);
			dialog.setNegativeButton(R.string.cancel,
					new AlipayCancelListener(this, dialog));
			dialog.setPositiveButton(R.string.ok,
					new AlipayConfirmListener(this, dialog));
			dialog.show();
		}
		// False here means the prompt was shown, so SafePayManager starts no payment now.
		return result;
	}

	public boolean installPlugin(Context context, String url, String filepath) {
		try {
			DownloadHelper.startDownload(activity, url, null, null,
					"application/vnd.android.package-archive", false, false);
			registerInstallReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public JSONObject requestUpdateInfo(String version) {
		JSONObject json = null;
		PayUpdateChecker checker = new PayUpdateChecker(
				activity);
		try {
			String result = null;
			synchronized (checker) {
				result = checker.requestUpdate(version);
			}
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (json != null) {
			Logger.logVerbose(TAG , json.toString());
		}
		return json;
	}

	@Override
	public void release() {
		if (receiver != null && activity != null) {
			activity.unregisterReceiver(receiver);
		}
	}
}
