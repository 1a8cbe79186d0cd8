/*
 * Crypts a whole buffer in one call, in mode 1, resetting state first so each call is independent
 * of earlier ones. Null input gives an empty array.
 */
package com.qihoo.padbrowser.env.cipher;

public final class SymmetricCipher extends CipherBase {
	public byte[] process(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		return process(data, 0,data.length);
	}

	public byte[] process(byte[] data, int begin,int len) {
		byte[] result = null;
		if (data == null) {
			result = new byte[0];
			return result;
		}
		reset();
		result = crypt(data, begin, len, (short) 1);
		return result;
	}

	 @Override
	 public void reset() {
		 super.reset();
	 }
}
