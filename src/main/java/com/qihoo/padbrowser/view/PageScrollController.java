/*
 * Turns a scroll direction into action code 0x3ef0003 for up or 0x3ef0004 for down and sends it
 * through the scroll bar's listener, which must already be set.
 */
package com.qihoo.padbrowser.view;

public class PageScrollController
{
    private PageScrollBar scrollBar;

    public PageScrollController( PageScrollBar bar )
    {
        scrollBar = bar;
    }

    public void dispatchScroll( boolean isScrollUp )
    {
        int action = isScrollUp ? 0x3ef0003 : 0x3ef0004;
        scrollBar.actionListener.onAction( action );
    }
}
