/*
 * Clears the owning paragraph content view's height-change listener when the animator it is
 * attached to finishes.
 */
package com.qihoo.padbrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ContentAnimatorEndListener extends AnimatorListenerAdapter
{
    final NavigationPageParagraphContentView owner;

    ContentAnimatorEndListener(NavigationPageParagraphContentView contentView)
    {
        owner = contentView;
    }

    public void onAnimationEnd(Animator animator)
    {
        super.onAnimationEnd(animator);
        // From here on, ContentHeightAnimatorUpdateListener no longer forwards per-frame height
        // deltas.
        owner.contentHeightListener = null;
    }
}
