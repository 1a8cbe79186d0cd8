/*
 * Wrappers around android.util.Log that write only when the static enabled flag is set and the
 * message is non-null. Otherwise they skip logging and return 0, and when they do write they
 * return Log's own result. getStackTraceString passes straight through and ignores the flag.
 */
package com.qihoo.padbrowser.dialogs;

import android.util.Log;

public class Logger {
	/**
	 * A static boolean starts as false, so nothing is logged until some caller sets this to true.
	 */
	public static boolean enabled;

	public static int logVerbose(String tag, String msg) {
		int i = 0;
		if (enabled && msg != null)
			i = Log.v(tag, msg);
		return i;
	}

	public static int logDebugThrowable(String tag, String msg, Throwable tr) {
		int i = 0;
		if (enabled && msg != null)
			i = Log.d(tag, msg, tr);
		return i;
	}

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	public static int logDebug(String tag, String msg) {
		int i = 0;
		if (enabled && msg != null)
			i = Log.d(tag, msg);
		return i;
	}

	public static int logErrorThrowable(String tag, String msg, Throwable tr) {
		int i = 0;
		if (enabled && msg != null)
			i = Log.e(tag, msg, tr);
		return i;
	}
	
	public static int logError(String tag, String msg) {
		int i = 0;
		if (enabled && msg != null)
			i = Log.e(tag, msg);
		return i;
	}
	public static int logInfo(String tag, String msg) {
		int i = 0;
		if (enabled && msg != null)
			i = Log.i(tag, msg);
		return i;
	}

	public static int logWarnThrowable(String tag, String msg, Throwable tr) {
		int i = 0;
		if (enabled && msg != null)
			i = Log.w(tag, msg, tr);
		return i;
	}

	public static int logWarn(String tag, String msg) {
		int i = 0;
		if (enabled && msg != null)
			i = Log.w(tag, msg);
		return i;
	}
}
