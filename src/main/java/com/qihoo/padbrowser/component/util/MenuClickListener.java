/*
 * Forwards a context-menu click to its BrowserTabView, held by weak reference so the listener does
 * not keep the tab alive.
 */
package com.qihoo.padbrowser.component.util;

import android.view.MenuItem;

import com.qihoo.padbrowser.view.BrowserTabView;

import java.lang.ref.WeakReference;

public class MenuClickListener implements MenuItem.OnMenuItemClickListener {

	private WeakReference 
			tabRef;
	
	public MenuClickListener(BrowserTabView tab){
		 tabRef = 
				new WeakReference(tab);
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Once the tab is collected the click is reported as unhandled.
		final BrowserTabView tab = (BrowserTabView)tabRef.get();
		if(tab != null){
			tab.onMenuClick();
			return true;
		}
		return false;
	}

}
