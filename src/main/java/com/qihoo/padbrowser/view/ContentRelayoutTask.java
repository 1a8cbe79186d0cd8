/*
 * Runnable posted by BrowserContentLayout after a configuration change: it removes the current tab
 * content, re-adds it with contentParams and raises the page switcher above it; with no content it
 * does nothing.
 */
package com.qihoo.padbrowser.view;

class ContentRelayoutTask implements Runnable
{
    @Override
    public void run( )
    {
        if ( owner.tabContentView != null ) {
            owner.removeView( owner.tabContentView );
            owner.addView( owner.tabContentView, owner.contentParams );
            if ( owner.pageSwitcherView != null )
                owner.pageSwitcherView.bringToFront( );
        }
    }

    final BrowserContentLayout owner;

    ContentRelayoutTask( BrowserContentLayout layout )
    {
        owner = layout;
    }
}
