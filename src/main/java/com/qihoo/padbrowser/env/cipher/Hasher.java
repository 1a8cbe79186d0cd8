package com.qihoo.padbrowser.env.cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Incremental SHA-1; digest() returns the 20-byte hash and starts over.
 */
public class Hasher {
	private final MessageDigest sha;

	public Hasher() {
		try {
			this.sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data) {
		this.sha.update(data);
	}

	public byte[] digest() {
		return this.sha.digest();
	}
}
