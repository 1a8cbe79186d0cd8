/*
 * Holds an offset and a length, both starting at zero, for one cipher.
 */
package com.qihoo.padbrowser.env.cipher;

class BufferState {
	final CipherBase owner;
	int offset;
	int length;

	BufferState(CipherBase cipher) {
		this.owner = cipher;
		this.offset = 0;
		this.length = 0;
	}
}
