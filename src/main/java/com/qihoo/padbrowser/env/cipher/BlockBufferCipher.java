/*
 * Buffers a byte stream so that only whole 16-byte blocks pass through cryptBlocks, holding back 1
 * to 16 bytes until doFinal gives them to cryptFinal. update returns the blocks crypted so far,
 * which can be empty. doFinal returns the held bytes once and marks the instance finished; a later
 * update resets it and starts a new message. Modes 1 and 2 are kept, and any other value becomes
 * 0.
 */
package com.qihoo.padbrowser.env.cipher;

public final class BlockBufferCipher extends CipherBase {
	private boolean finished;
	private byte[] pending;
	private short mode;

	public BlockBufferCipher(short enc_mode) {
		if (enc_mode == 1) {
			this.mode = 1;
		} else if (enc_mode == 2) {
			this.mode = 2;
		} else {
			this.mode = 0;
		}
		this.pending = null;
		this.finished = false;
	}

	public byte[] update(byte[] data) {
		return update(data, 0, data.length);
	}

	public byte[] update(byte[] data, int offset, int length) {
		byte[] result = null;
		// Null or zero-length input returns an empty array and leaves the held bytes unchanged.
		if ((data == null) || (length == 0)) {
			result = new byte[0];
			return result;
		}
		if (this.finished)
			reset();
		int curBufferLen = length;
		if ((this.pending != null) && (this.pending.length > 0)) {
			curBufferLen += this.pending.length;
		}
		// With 16 bytes or fewer in total, everything is held and nothing is returned. For
		// example, updates of 5 and 11 bytes both return empty arrays.
		if (curBufferLen <= 16) {
			byte[] tmpbuf = new byte[curBufferLen];
			if ((this.pending != null) && (this.pending.length > 0)) {
				System.arraycopy(this.pending, 0, tmpbuf, 0, this.pending.length);
				System.arraycopy(data, offset, tmpbuf,
								this.pending.length, length);
			} else {
				System.arraycopy(data, offset, tmpbuf, 0,
								length);
			}
			this.pending = tmpbuf;
			result = new byte[0];
		} else {
			// Keep the trailing partial (or last full) block back for doFinal
			int realBufLen = curBufferLen % 16;
			if (realBufLen == 0)
				realBufLen = 16;
			int encryptLen = curBufferLen - realBufLen;
			result = new byte[encryptLen];
			byte[] pendingbuf = new byte[realBufLen];
			if ((this.pending != null) && (this.pending.length > 0)) {
				System.arraycopy(this.pending, 0, result, 0, this.pending.length);
				System.arraycopy(data, offset, result,
								this.pending.length, encryptLen - this.pending.length);
				if (realBufLen > 0) {
					System.arraycopy(data, offset + encryptLen
									- this.pending.length, pendingbuf, 0,
									realBufLen);
				}
			} else {
				System.arraycopy(data, offset, result, 0,
								encryptLen);
				if (realBufLen > 0) {
					System.arraycopy(data, offset + encryptLen,
							       pendingbuf, 0, realBufLen);
				}
			}
			this.pending = pendingbuf;
			// The tail is copied out before the in-place crypt, so the held bytes stay raw for
			// cryptFinal.
			cryptBlocks(result, this.mode);
		}
		return result;
	}

	public byte[] doFinal() {
		byte[] result;
		// Returns empty when already finished or when nothing is held.
		if ((this.finished) || (this.pending == null) || (this.pending.length == 0)) {
			result = new byte[0];
			return result;
		}
		result = cryptFinal(this.pending, this.mode);
		this.finished = true;
		this.pending = null;
		return result;
	}

	@Override
	public void reset() {
		super.reset();
		this.pending = null;
		this.finished = false;
	}
}
