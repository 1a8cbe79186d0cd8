/*
 * Wraps an input stream and counts the bytes read, so reads stop at a settable limit. It can
 * schedule a point, a given number of bytes ahead, at which reading goes back to the original
 * stream. A key and IV are derived once, when the class loads, and all instances share them
 * through public static fields.
 */
package com.qihoo.padbrowser.env.cipher;

import java.io.IOException;
import java.io.InputStream;

public class SwitchableInputStream extends InputStream {
	public static byte[] key;
	public static byte[] iv;
	private InputStream original;
	private InputStream current;
	private int consumed;
	private boolean switched;
	private int switchAt;
	private int limit;

	static {
		KeyDerivation key_gen = new KeyDerivation("KEY_SEED_PLACEHOLDER");
		key = key_gen.getKey();
		iv = key_gen.getIv();
	}

	public SwitchableInputStream(InputStream original) {
		this.limit = Integer.MAX_VALUE;
		this.original = original;
		this.current = original;
	}

	/**
	 * Resets only the count, not the wrapped stream's position, so the limit and remaining() apply
	 * afresh from here.
	 */
	public void rewind() {
		this.consumed = 0;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void scheduleSwitch(int enc_mode, int length,int enc_type) {
		// switchAt is counted from the current position: with 10 bytes consumed and length 6, the
		// switch happens after the read that brings the count to 16.
		this.switchAt = (this.consumed + length);
		this.switched = true;
		if (enc_mode >= 1)
			this.current = this.original;
	}

	public int remaining() {
		return this.limit - this.consumed;
	}
	
	@Override
	public void close() throws IOException {
		if (this.original != null) {
			this.original.close();
			this.original = null;
		}
		this.current = null;
	}

	@Override
	public int read() throws IOException {

		// Once the count reaches the limit, reads return -1 without touching the wrapped stream.
		if (this.consumed >= this.limit) {
			return -1;
		}
		int result = this.current.read();

		this.consumed += 1;

		if ((this.switched) && (this.consumed >= this.switchAt)) {
			this.switched = false;
			this.current = this.original;
		}
		return result;
	}
	
	@Override
	public long skip(long n) throws IOException {
		long result;
		// Skips byte by byte through read(), so skipped bytes count toward the limit. It stops at
		// the first end-of-stream and returns how many reads came before it.
		for (result = 0; result < n; result++) {
			if (read() < 0)
				break;
		}
		return result;
	}
}
