package com.qihoo.padbrowser.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows a tab being added to the animated width. AddEndListener puts the view into the row when
 * the animation starts, so a frame before that has no layout params yet and is skipped.
 */
class AddUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final TabBar tabBar;
	final View view;

	AddUpdateListener(TabBar bar, View tabView) {
		tabBar = bar;
		view = tabView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = (Integer) animation.getAnimatedValue();
			view.requestLayout();
		}
	}
}
