package com.b.a;

import android.app.Activity;

/**
 * Stands for the UnionPay SDK's helper (its obfuscated name). Payment is a billing service and is
 * not rebuilt: this plain stand-in has no plugin to pay with or to install.
 */
public class a_2 {
	/** How often the plugin's install was asked for (tests read it). */
	public static int installRequests;

	/** Pays the uppay:// URL in the plugin, which broadcasts its result with the action; -1: no plugin. */
	public static int a(Activity activity, String url, String action) {
		return -1;
	}

	/** Installs the plugin: there is none here, so it only counts the request. */
	public static void a(Activity activity) {
		installRequests++;
	}
}
