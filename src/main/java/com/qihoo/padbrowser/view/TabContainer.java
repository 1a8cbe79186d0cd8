package com.qihoo.padbrowser.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a TabBar: the scroll view's only child.
 */
public class TabContainer extends LinearLayout {

	public TabContainer(TabBar tabBar, Context context) {
		super(context);
	}
}
