package com.qihoo.padbrowser.component;

import com.qihoo.padbrowser.dialogs.ActionListener;

/**
 * Tab strip controls. Every tab is addressed by its id (the Tab's hashCode).
 */
public interface TabContainer {

	public abstract void setActiveTab(int tabId);

	public abstract void setTabTitle(int tabId, String title);

	public abstract void removeTab(int tabId, boolean animate);

	public abstract void setCloseVisibility(int tabId, int visibility);

	public abstract void setActionListener(ActionListener actionListener);

	public abstract void addTab(int tabId, int index, boolean animate);

}
