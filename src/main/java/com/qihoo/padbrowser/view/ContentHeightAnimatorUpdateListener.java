/*
 * Drives a view's layout height from an integer animator, one frame at a time. Each frame's change
 * in height goes out through the owner's height-change listener, so a surrounding scroll position
 * can follow the growth.
 */
package com.qihoo.padbrowser.view;

import android.animation.ValueAnimator;
import android.view.View;

class ContentHeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final NavigationPageParagraphContentView owner;
    final View target;
    private int height;
    private int deltaHeight;
    
    ContentHeightAnimatorUpdateListener(NavigationPageParagraphContentView contentView, View view)
    {
        owner = contentView;
        target = view;
    }

    public void onAnimationUpdate(ValueAnimator animation)
    {
        if(target.getLayoutParams() != null)
        {
            height = ((Integer)animation.getAnimatedValue()).intValue();
            // The delta is taken against the height still in the params before it is overwritten;
            // for example, an old 100 and an animated 130 give +30.
            deltaHeight = height - target.getLayoutParams().height;
            target.getLayoutParams().height = height;
            if(owner.contentHeightListener != null)
                owner.contentHeightListener.onContentHeightChanged(deltaHeight);
            target.requestLayout();
        }
    }
}
