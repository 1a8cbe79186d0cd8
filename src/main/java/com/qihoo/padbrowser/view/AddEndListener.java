package com.qihoo.padbrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Puts a tab being added into the TabBar's row at its index, as the add animation starts, so the
 * slide and the growing width are seen.
 */
class AddEndListener extends AnimatorListenerAdapter {

	final TabBar tabBar;
	final View view;
	final int index;

	AddEndListener(TabBar bar, View tabView, int index) {
		tabBar = bar;
		view = tabView;
		this.index = index;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		tabBar.tabContainer.addView(view, index,
				new LinearLayout.LayoutParams(tabBar.tabOverlap, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
