/*
 * Encrypts everything written through a mode-1 BlockBufferCipher and passes the output to the
 * wrapped stream as whole blocks become ready. The last held-back bytes reach the wrapped stream
 * only in finish or close, so a stream dropped without either loses its tail. After finish, every
 * write and a second finish throw IOException.
 */
package com.qihoo.padbrowser.env.cipher;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptingOutputStream extends OutputStream {
	private BlockBufferCipher cipher;
	private OutputStream out;
	private boolean closed = false;
	/**
	 * Counts ciphertext bytes sent downstream, not bytes given to write.
	 */
	private long bytesWritten;

	public EncryptingOutputStream(OutputStream out) {
		this.out = out;// 保存参数
		this.cipher = new BlockBufferCipher((short) 1);// 创建分包加密对象
		// 赋予加密模式
		this.bytesWritten = 0L;// 清零
	}

	public void finish() throws IOException {
		if (this.closed) {
			throw new IOException();
		}
		byte[] resultByte = this.cipher.doFinal();
		if ((resultByte != null) && (resultByte.length > 0)) {
			this.bytesWritten += resultByte.length;
			this.out.write(resultByte);
		}
		this.out.flush();
		this.closed = true;
	}

	public void setKey(byte[] key, byte[] iv) {
		this.cipher.setKey(key, iv);
	}

	@Override
	public void close() throws IOException {
		if (!this.closed) {
			finish();
		}
		// The wrapped stream is closed even when finish already ran.
		this.out.close();
	}

	@Override
	public void flush() throws IOException {
		this.out.flush();
	}

	@Override
	public void write(int value) throws IOException {
		if (this.closed)
			throw new IOException();
		byte[] single = new byte[1];
		// Only the low 8 bits are kept. A single byte normally produces no output until more than
		// 16 bytes have been written.
		single[0] = ((byte) (value & 0xFF));
		write(single);
	}

	@Override
	public void write(byte[] data) throws IOException {
		if (this.closed)
			throw new IOException();
		if (data == null)
			throw new IOException();
		if (data.length == 0)
			return;
		byte[] resultByte = this.cipher.update(data);
		if ((resultByte != null) && (resultByte.length > 0)) {
			this.bytesWritten += resultByte.length;
			this.out.write(resultByte);
		}
	}

	@Override
	public void write(byte[] data, int offset, int length)
			throws IOException {
		if (this.closed)
			throw new IOException();
		if (data == null)
			throw new IOException();
		if (length == 0)
			return;
		byte[] resultByte = this.cipher
				.update(data, offset, length);
		if ((resultByte != null) && (resultByte.length > 0)) {
			this.bytesWritten += resultByte.length;
			this.out.write(resultByte);
		}
	}
}
