package com.qihoo.padbrowser.dialogs;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the one on screen.
 */
public class ToastHelper {
	private static ToastHelper instance;
	private Toast toast;

	public static synchronized ToastHelper getInstance() {
		if (instance == null) {
			instance = new ToastHelper();
		}
		return instance;
	}

	public void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	/** A warning stays on screen longer than a plain message. */
	public void showWarning(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	private void show(Context context, String text, int duration) {
		cancel();
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		toast.show();
	}

	public void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
