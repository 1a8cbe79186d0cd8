/*
 * Closes a stream without throwing, logging any IOException at debug level so finally blocks stay
 * quiet.
 */
package com.qihoo.padbrowser.dialogs;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
	/** Closes quietly; null is allowed. */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Logger.logDebugThrowable("StreamUtils", "close", e);
			}
		}
	}
}
