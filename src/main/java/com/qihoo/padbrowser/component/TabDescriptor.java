/*
 * Ties a Tab to its TabInfo and carries a settable title and URL.
 */
package com.qihoo.padbrowser.component;

public interface TabDescriptor {

	public abstract TabInfo getTabInfo();
	public abstract Tab getTab();
	public abstract String getTitle();
	public abstract void setTitle(String title);
	public abstract void setUrl(String url);
	
}
