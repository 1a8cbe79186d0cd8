/*
 * Applies each animated integer width to the target view's RelativeLayout parameters and requests
 * a layout, so the view resizes frame by frame.
 */
package com.qihoo.padbrowser.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

class UrlBarWidthListener implements ValueAnimator.AnimatorUpdateListener {

    final UrlBar urlBar;

    final View view;

    UrlBarWidthListener(UrlBar bar, View target) {
        urlBar = bar;
        view = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The animator must produce Integer values and the view must sit in a RelativeLayout, or
        // these casts fail.
        params.width = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }
}
