package com.qihoo.padbrowser.items;

/**
 * What the update server says about the newest version.
 */
public class UpdateInfo {
	public String versionName;
	public String apkUrl;
	public int versionCode;
	public String updateContent;
	public String md5;
	public boolean needUpdate;

	public String getMd5() {
		return md5;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getContent() {
		return updateContent;
	}

	/** The update dialog's title: the new version's name. */
	public String getTitle() {
		return versionName;
	}
}
