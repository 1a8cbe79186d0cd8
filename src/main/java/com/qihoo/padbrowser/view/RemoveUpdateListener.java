/*
 * On each animation frame, writes the animated width into the removed tab's layout params and asks
 * for a new layout.
 */
package com.qihoo.padbrowser.view;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Shrinks a tab being removed to the animated width.
 */
class RemoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final TabBar tabBar;
	final View view;

	RemoveUpdateListener(TabBar bar, View tabView) {
		tabBar = bar;
		view = tabView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The Integer cast needs an animator built with ofInt.
		view.getLayoutParams().width = (Integer) animation.getAnimatedValue();
		view.requestLayout();
	}
}
