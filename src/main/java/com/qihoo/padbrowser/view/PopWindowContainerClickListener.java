/*
 * Handles taps on the pop-up container itself by emptying the content area, resetting its width to
 * wrap content and, if a listener is set, sending the dismiss code.
 */
package com.qihoo.padbrowser.view;

import android.view.View;
import android.widget.FrameLayout;

class PopWindowContainerClickListener
    implements View.OnClickListener
{

    final PopWindowMenuContainer menu;

    PopWindowContainerClickListener(PopWindowMenuContainer menucontainer)
    {
        menu = menucontainer;
    }

    public void onClick(View view)
    {
    	menu.contentContainer.removeAllViews();
        // Assumes the content container holds FrameLayout params, which showContent always gives
        // it.
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)menu.contentContainer.getLayoutParams();
        layoutparams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        // dismiss the menu
        if(menu.actionListener != null)
            menu.actionListener.onAction(65601549);
    }
}
