package com.qihoo.padbrowser.dialogs;

/**
 * The one channel from views to the browser controller: an action code and its arguments.
 * Codes 0x3EB0004 and 0x3EC0003 must be answered with a Boolean.
 */
public interface ActionListener {
	Object onAction(int action, Object... args);
}
