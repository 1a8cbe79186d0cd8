/*
 * Checks that three entry points agree, all keyed from the same derived key and IV: a stream that
 * encrypts data written in 5-byte pieces, a one-shot cipher, and a buffered cipher that decrypts
 * in 11-byte pieces. The lengths tested fall below, at and above the 8-byte block.
 */
package com.qihoo.padbrowser.env.cipher;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CipherBaseTest {

	/**
	 * What EncryptingOutputStream writes, in pieces, is what SymmetricCipher gives in one go, and
	 * BlockBufferCipher in decrypt mode, fed in other pieces, gives the data back.
	 */
	@Test
	public void streamEncryptionRoundTrips() throws Exception {
		KeyDerivation keys = new KeyDerivation("seed");
		for (int length : new int[] {1, 8, 16, 17, 100}) {
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++) {
				data[i] = (byte) (i * 7);
			}
			ByteArrayOutputStream sent = new ByteArrayOutputStream();
			EncryptingOutputStream out = new EncryptingOutputStream(sent);
			out.setKey(keys.getKey(), keys.getIv());
			for (int i = 0; i < length; i += 5) {
				out.write(data, i, Math.min(5, length - i));
			}
			out.close();
			byte[] encrypted = sent.toByteArray();
			// Output is padded to the next whole 8-byte block, adding a full block when the length
			// is already a multiple: 1 gives 8, 8 gives 16, 16 gives 24, 17 gives 24, 100 gives
			// 104.
			assertEquals((length / 8 + 1) * 8, encrypted.length);
			assertFalse(Arrays.equals(data, Arrays.copyOf(encrypted, length)));

			SymmetricCipher once = new SymmetricCipher();
			once.setKey(keys.getKey(), keys.getIv());
			assertArrayEquals(encrypted, once.process(data));

			BlockBufferCipher decrypt = new BlockBufferCipher((short) 2);
			decrypt.setKey(keys.getKey(), keys.getIv());
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			for (int i = 0; i < encrypted.length; i += 11) {
				received.write(decrypt.update(encrypted, i, Math.min(11, encrypted.length - i)));
			}
			// doFinal returns the bytes held back for the last block, so the received total
			// matches the original data.
			received.write(decrypt.doFinal());
			assertArrayEquals(data, received.toByteArray());
		}
	}
}
