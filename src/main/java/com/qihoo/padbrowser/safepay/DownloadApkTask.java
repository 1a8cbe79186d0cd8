/*
 * Background step started by AlipayHandler.startDownload: reads the version of the APK at the
 * given path, if any, asks for an update URL, and starts the install download when one is
 * returned.
 */
package com.qihoo.padbrowser.safepay;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

class DownloadApkTask implements Runnable {

	final AlipayHandler owner;
	final String apkPath;

	DownloadApkTask(AlipayHandler alipayhandler, String apkPath) {
		owner = alipayhandler;
		this.apkPath = apkPath;
	}

	@Override
	public void run() {
		PackageManager pm = owner.activity.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_META_DATA);
		String url = owner.getUpdateUrl(archiveInfo);
		if (url != null) {
			owner.installPlugin(owner.activity, url, apkPath);
		}
		// Clears the owner's running flag whatever the outcome, then posts code 2 with the path;
		// PayMessageHandler acts only on code 1.
		owner.running = false;
		
		Message message = new Message();
		message.what = 2;
		message.obj = apkPath;
		owner.handler.sendMessage(message);
	}
}
