package com.qihoo.padbrowser.settings;

/**
 * Told the new state when a CheckBoxPreference is tapped.
 */
public interface CheckBoxChangeListener {
	void onCheckedChanged(boolean checked);
}
