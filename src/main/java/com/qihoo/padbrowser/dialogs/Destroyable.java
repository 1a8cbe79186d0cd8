package com.qihoo.padbrowser.dialogs;

/**
 * Something that holds on to the main activity and lets go of it when the activity is destroyed.
 */
public interface Destroyable {
	void release();
}
