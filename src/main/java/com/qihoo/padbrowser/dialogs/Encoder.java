package com.qihoo.padbrowser.dialogs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a statistics record for a query parameter.
 */
public class Encoder {
	public static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
