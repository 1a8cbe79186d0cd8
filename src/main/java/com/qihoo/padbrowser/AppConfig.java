package com.qihoo.padbrowser;

import android.os.Build;
import android.provider.Settings;

import com.qihoo.padbrowser.dialogs.AppUtils;
import com.qihoo.padbrowser.env.AppEnv;

/**
 * The application's and the device's identity, as the update check and the statistics upload
 * send it. The values come from AppEnv, so AppEnv.init must have run.
 */
public class AppConfig {
	private static final String PLATFORM = "apad";
	private static final String CHANNEL = "100000";
	private static AppConfig instance;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public String getVersionName() {
		return AppEnv.getVersionName();
	}

	public int getVersionCode() {
		return AppUtils.getVersionCode(AppEnv.getContext());
	}

	public String getPlatform() {
		return PLATFORM;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getDeviceId() {
		String id = Settings.Secure.getString(AppEnv.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getChannel() {
		return CHANNEL;
	}

	/** The image quality mode the browser runs in. */
	public int getCmParam() {
		return AppEnv.getQualityLevel();
	}

	public String getUpdateUrl() {
		return AppEnv.getContext().getString(R.string.update_url);
	}
}
