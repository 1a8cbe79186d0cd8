/*
 * Turns an app-scheme redirect link into a plain web URL, and copies text to the system clipboard.
 */
package com.qihoo.padbrowser.component.util;

import android.content.ClipboardManager;
import android.content.Context;

public class LinkUtils {
	public static String resolveRedirectUrl(String url) {
		String realurl = url;
		if (url.startsWith("zhushou360://")) {

			int index = url.indexOf("&url=");

			if (index != -1) {

				index += "&url=".length();

				String subU = url.substring(index);

				index = subU.indexOf("://");

				if (index != -1) {

					index += "://".length();

					subU = subU.substring(index);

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
