package com.qihoo.padbrowser.component.util;

import android.content.ClipboardManager;
import android.content.Context;

public class LinkUtils {
	public static String resolveRedirectUrl(String url) {
		String realurl = url;
		if (url.startsWith("zhushou360://")) {

			int tag = url.indexOf("&url=");

			if (tag != -1) {

				tag += "&url=".length();

				String subU = url.substring(tag);

				tag = subU.indexOf("://");

				if (tag != -1) {

					tag += "://".length();

					subU = subU.substring(tag);

					if (!subU.startsWith("http://")) {
						subU = "http://" + subU;
					}

				}

				realurl = subU;

			} else {

				String subU = url.substring(url.indexOf("zhushou360://")
						+ "zhushou360://".length());

				if (!subU.startsWith("http://")) {
					subU = "http://" + subU;
				}

				realurl = subU;

			}

		}
		return realurl;
	}

	public static final void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
}
