/*
 * Each validator returns true when its input passes; check toasts the given string resource
 * through the shared ToastHelper only on failure, then returns the flag unchanged.
 */
package com.qihoo.padbrowser.dialogs;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.padbrowser.R;

/**
 * Checks what the user typed to register; a failed check shows its own message.
 */
public class InputValidator {

	public static boolean validateUserName(String name, Context context) {
		return check(!TextUtils.isEmpty(name), R.string.input_username, context);
	}

	public static boolean validatePassword(String pass, String repeat, Context context) {
		// && short-circuits, so an empty password shows only input_password and the equality test
		// is never reached.
		return check(!TextUtils.isEmpty(pass), R.string.input_password, context)
				&& check(pass.equals(repeat), R.string.password_not_same, context);
	}

	private static boolean check(boolean valid, int message, Context context) {
		if (!valid) {
			ToastHelper.getInstance().show(context, message);
		}
		return valid;
	}
}
