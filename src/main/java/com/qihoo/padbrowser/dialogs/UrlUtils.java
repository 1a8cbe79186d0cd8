package com.qihoo.padbrowser.dialogs;

import java.net.URLDecoder;

public class UrlUtils {
	/** Percent-decodes a URL as UTF-8; a malformed one comes back as it is. */
	public static String decodeUrl(String url) {
		try {
			return URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			return url;
		}
	}
}
