package com.qihoo.padbrowser.update;

import com.qihoo.padbrowser.AppConfig;

public class VersionChecker {
	/**
	 * True only when the given code is strictly greater than the installed app's version code.
	 */
	public static final boolean isNewerVersion(int versionCode) {
		return (versionCode > AppConfig.getInstance().getVersionCode());
	}
}
