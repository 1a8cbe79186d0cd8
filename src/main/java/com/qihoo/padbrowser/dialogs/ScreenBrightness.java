/*
 * Reads screen brightness from two sources: the system settings table through a ContentResolver,
 * and the app's default shared preferences. getBrightnessValue prefers the app's stored value and
 * falls back to the system setting when none is saved.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.ContentResolver;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class ScreenBrightness {

	/**
	 * 获取系统的亮度
	 * @param resolver ContentResolver
	 */
	public static int getSystemBrightness(ContentResolver resolver) {
		// Returned when the system setting is missing; the caught exception is only printed.
		int curBrightnessValue = 150;
		try {
			curBrightnessValue = android.provider.Settings.System.getInt(resolver,
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		}
		catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return curBrightnessValue;
	}

	public static boolean isAutoBrightnessEnabled(Context context) {
		// Auto brightness counts as on when the key was never written.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_auto_brightness",
				true);
	}

	public static int getBrightnessValue(Context context) {
		int value = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("bright_value", -1);
		// -1 marks that no app brightness was stored, so for example a fresh install gets the
		// system value.
		if (value == -1) {
			value = getSystemBrightness(context.getContentResolver());
		}
		return value;
	}

	public static boolean isAutoBrightnessMode(ContentResolver resolver) {
		// Stays false when the mode setting is missing from the system table.
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		}
		catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}

}
