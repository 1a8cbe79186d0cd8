package com.qihoo.padbrowser.dialogs;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {

	public static String md5(String text) {
		try {
			return md5(text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case hex md5 of the bytes. */
	public static String md5(byte[] data) {
		MessageDigest digest = newDigest();
		return toHex(digest.digest(data));
	}

	/** Lower-case hex md5 of a file, or null when it cannot be read. */
	public static String getFileMd5(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest digest = newDigest();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				digest.update(buf, 0, n);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			return null;
		} finally {
			StreamUtils.close(in);
		}
	}

	/** A title for a page that has none: its host without "www.", or the URL itself. */
	public static String titleFromUrl(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host == null || host.length() == 0) {
			return url;
		}
		return host.startsWith("www.") ? host.substring(4) : host;
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
