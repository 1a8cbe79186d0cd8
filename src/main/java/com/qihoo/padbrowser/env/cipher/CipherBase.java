package com.qihoo.padbrowser.env.cipher;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in CBC mode with PKCS#5 padding: 8-byte blocks and IVs, keys of 8 or 16 bytes as
 * KeyDerivation gives them. Mode 1 encrypts, 2 decrypts. The chain runs on across cryptBlocks
 * calls until cryptFinal or crypt ends it; reset() starts it again from the IV.
 */
public abstract class CipherBase {
	private SecretKeySpec key;
	private IvParameterSpec iv;
	private Cipher cipher;
	private short cipherMode;

	public void setKey(byte[] key, byte[] iv) {
		this.key = new SecretKeySpec(key, "Blowfish");
		this.iv = new IvParameterSpec(iv);
		this.cipher = null;
	}

	public void reset() {
		this.cipher = null;
	}

	/** Runs whole blocks through the chain, in place. */
	void cryptBlocks(byte[] buf, short mode) {
		try {
			chain(mode).update(buf, 0, buf.length, buf, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends the chain with the last bytes: padded when encrypting, unpadded when decrypting. */
	byte[] cryptFinal(byte[] last, short mode) {
		return crypt(last, 0, last.length, mode);
	}

	byte[] crypt(byte[] data, int offset, int length, short mode) {
		try {
			if (mode == 1) {
				int pad = 8 - length % 8;
				byte[] padded = Arrays.copyOfRange(data, offset, offset + length + pad);
				Arrays.fill(padded, length, padded.length, (byte) pad);
				return chain(mode).doFinal(padded);
			}
			byte[] plain = chain(mode).doFinal(data, offset, length);
			return Arrays.copyOf(plain, plain.length - plain[plain.length - 1]);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher chain(short mode) throws GeneralSecurityException {
		if (this.cipher == null || this.cipherMode != mode) {
			this.cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
			this.cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, this.key, this.iv);
			this.cipherMode = mode;
		}
		return this.cipher;
	}
}
