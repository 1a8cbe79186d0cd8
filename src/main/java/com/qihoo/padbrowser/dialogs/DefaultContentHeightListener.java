package com.qihoo.padbrowser.dialogs;

public class DefaultContentHeightListener {
	/** The URL as a list row shows it: without "http://" and without a trailing slash. */
	public static String toDisplayUrl(String url) {
		if (url == null) {
			return "";
		}
		if (url.startsWith("http://")) {
			url = url.substring(7);
		}
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
}
