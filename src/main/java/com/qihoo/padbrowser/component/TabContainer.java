package com.qihoo.padbrowser.component;

import com.qihoo.padbrowser.dialogs.ActionListener;

/**
 * Tab strip controls. Every tab is addressed by its index, and swapTabs takes two indexes.
 */
public interface TabContainer {

	public abstract void setActiveTab(int index);

	public abstract void setTabTitle(int index, String title);

	public abstract void setTabEnabled(int index, boolean enabled);

	public abstract void swapTabs(int left, int right);

	public abstract void setActionListener(ActionListener actionListener);

	public abstract void setTabPinned(int index, int type, boolean pinned);

}
