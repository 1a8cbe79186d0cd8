package com.qihoo.padbrowser.bookmark;

/**
 * Result codes of an AccountRequest that did not get an answer from the account server. The
 * server's own codes are 0 (ok), 5010 (captcha needed), 5011 (wrong captcha) and other positives.
 */
public class ErrorCode {
	public static final int NET_ERROR = -1;
	public static final int REQUEST_TIMEOUT = -2;
}
