/*
 * Finishes a URL bar switch animation. It re-enables both input views, then swaps which of the
 * display view and the input container is visible, for whichever half the target belongs to. With
 * showSearch true the input container is shown after its field is reset; otherwise the display
 * view comes back.
 */
package com.qihoo.padbrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class UrlBarSwitchListener extends AnimatorListenerAdapter {

    final UrlBar urlBar;

    final boolean showSearch;

    final View target;

    UrlBarSwitchListener(UrlBar bar, boolean showSearch, View target) {
        urlBar = bar;
        this.showSearch = showSearch;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Both inputs are re-enabled no matter which half was animated.
        urlBar.urlInputView.setEnabled(true);
        urlBar.searchInputView.setEnabled(true);

        if (showSearch) {
            // Any target other than the URL input container is handled as the search half.
            if (target == urlBar.urlInputContainer) {
                urlBar.urlInputView.reset();
                urlBar.urlDisplayView.setVisibility(View.GONE);
                urlBar.urlInputContainer.setVisibility(View.VISIBLE);
            } else {
                urlBar.searchInputView.reset();
                urlBar.searchDisplayView.setVisibility(View.GONE);
                urlBar.searchInputContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (target == urlBar.urlInputContainer) {
                urlBar.urlDisplayView.setVisibility(View.VISIBLE);
                urlBar.urlInputContainer.setVisibility(View.GONE);
            } else {
                urlBar.searchDisplayView.setVisibility(View.VISIBLE);
                urlBar.searchInputContainer.setVisibility(View.GONE);
            }
        }
    }
}
