/*
 * Derives a key and IV from a seed. The seed and a fixed salt go into a Hasher, and the result is
 * rehashed 1000 times. When useSalt is set, that digest instead keys a SymmetricCipher that
 * encrypts seed plus salt, and the ciphertext becomes the key material. getKey and getIv copy
 * fixed slices of it.
 */
package com.qihoo.padbrowser.env.cipher;

public final class KeyDerivation {
	/**
	 * Static, so changing it changes the output of every instance built afterwards.
	 */
	public static boolean useSalt = true;
	byte[] key;

	public KeyDerivation(String ramdom_key) {
		this(ramdom_key.getBytes());
	}

	public KeyDerivation(byte[] ramdom_key) {
		deriveKey(ramdom_key);
	}

	private void deriveKey(byte[] random_key) {
		Hasher sha = new Hasher();
		sha.update(random_key);
		sha.update("SALT_PLACEHOLDER".getBytes());
		key = sha.digest();

		for (int i = 0; i < 1000; i++) {
			sha.update(key);
			key = sha.digest();
		}

		if (useSalt) {
			SymmetricCipher ec = new SymmetricCipher();
			byte[] buf = new byte[8];
			byte[] myiv = new byte[8];
			// The digest must be at least 16 bytes: its first 8 bytes become the cipher key and
			// the next 8 the IV.
			System.arraycopy(key, 0, buf, 0, 8);
			System.arraycopy(key, 8, myiv, 0, 8);

			ec.setKey(buf, myiv);

			buf = new byte[random_key.length + "SALT_PLACEHOLDER".length()];
			System.arraycopy(random_key, 0, buf, 0, random_key.length);
			System.arraycopy("SALT_PLACEHOLDER".getBytes(), 0, buf,
					random_key.length, buf.length - random_key.length);

			key = ec.process(buf);
		}
	}

	/**
	 * The first 16 bytes. getIv takes the last 8, so the two overlap when the material is shorter
	 * than 24 bytes: with 16 bytes, the IV is bytes 8 to 15.
	 */
	public byte[] getKey() {
		byte[] result = new byte[16];
		System.arraycopy(key, 0, result, 0, 16);
		return result;
	}

	public byte[] getIv() {
		byte[] result = new byte[8];
		System.arraycopy(key, key.length - 8, result, 0, 8);
		return result;
	}
}
