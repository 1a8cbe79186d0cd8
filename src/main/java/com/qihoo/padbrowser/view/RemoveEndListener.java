package com.qihoo.padbrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Takes a removed tab out of the TabBar's row and out of tabIds once its animation ends.
 */
class RemoveEndListener extends AnimatorListenerAdapter {

	final TabBar tabBar;
	final View view;

	RemoveEndListener(TabBar bar, View tabView) {
		tabBar = bar;
		view = tabView;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		tabBar.tabContainer.removeView(view);
		tabBar.tabIds.remove(view);
	}
}
