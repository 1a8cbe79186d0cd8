package com.qihoo.padbrowser.settings;

/**
 * What ListPreference keeps for its dialog's dismissal. Nothing registers one, so it declares no
 * method.
 */
public interface ListPreferenceDialogDismissListener {
}
