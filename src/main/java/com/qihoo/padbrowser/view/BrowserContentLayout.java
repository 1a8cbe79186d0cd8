/*
 * Root container of the browser screen, holding up to four children in a RelativeLayout: a header
 * pinned to the top, the tab content below the view with id navigation_header, an optional danger
 * view over the content and an optional page switcher at the right edge. Each setter adds,
 * replaces or removes its child. Each setter also keeps the page switcher above newly added
 * content, since later children draw on top. A configuration change posts a ContentRelayoutTask,
 * which reads the package-visible content fields and parameters to re-add the content. release
 * drops all children and references.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.padbrowser.ActivityListenerHub;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.Destroyable;

public class BrowserContentLayout extends RelativeLayout implements
        Destroyable
{
    private View dangerView;
    private View headerView;
    View tabContentView;
    private int viewId;
    View pageSwitcherView;
    /**
     * Built lazily on first use and reused after that, like pageSwitcherParams.
     */
    private RelativeLayout.LayoutParams dangerParams;
    RelativeLayout.LayoutParams headerParams;
    RelativeLayout.LayoutParams contentParams;
    private RelativeLayout.LayoutParams pageSwitcherParams;

    public BrowserContentLayout( Context context )
    {
        super( context );
        // Header and content parameters are built once here and kept until release sets them to
        // null.
        headerParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        headerParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
        contentParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        contentParams.addRule( RelativeLayout.BELOW, R.id.navigation_header );
        viewId = R.id.browser_view;
        setId( viewId );
        ActivityListenerHub.getInstance( ).register( this );
    }

    @Override
    public void release( )
    {
        removeAllViews( );
        headerView = null;
        tabContentView = null;
        pageSwitcherView = null;
        dangerView = null;
        headerParams = null;
        contentParams = null;
    }

    @Override
    protected void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        ContentRelayoutTask task = new ContentRelayoutTask( this );
        // The re-add is posted to run 10 ms later on this view's handler rather than done inside
        // the callback.
        postDelayed( task, 10L );
    }

    /**
     * Null removes any current danger view. A non-null view is added only when none is present; if
     * one is already there the argument is ignored and the existing view is brought to the front,
     * so replacing it needs a null call first.
     */
    public void setDangerView( View view )
    {
        if ( view == null ) {
            if ( dangerView != null ) {
                removeView( dangerView );
                dangerView = null;
            }
        } else if ( dangerView != null )
            bringChildToFront( dangerView );
        else {
            dangerView = view;
            if ( dangerParams == null ) {
                dangerParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
                dangerParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
                dangerParams.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
                dangerParams.addRule( RelativeLayout.BELOW, R.id.navigation_header );
            }
            addView( dangerView, dangerParams );
        }
    }

    /**
     * A null argument removes the header and throws if there is none. A different view is added
     * first and the old one removed afterwards; passing the current header again does nothing.
     */
    public void setHeaderView( View view )
    {
        if ( view == null ) {
            if ( headerView == null )
                throw new RuntimeException(
                        "Can not set an null header" );
            removeView( headerView );
            headerView = null;
        } else if ( headerView == null || !headerView.equals( view ) ) {
            addView( view, headerParams );
            if ( headerView != null )
                removeView( headerView );
            headerView = view;
        }
    }

    /**
     * Null removes the switcher if present; a second non-null switcher without a null call in
     * between throws. The switcher is wrap-content size, vertically centred at the right edge with
     * a 20-pixel right margin.
     */
    public void setPageSwitcher( View view )
    {
        if ( view == null ) {
            if ( pageSwitcherView != null ) {
                removeView( pageSwitcherView );
                pageSwitcherView = null;
            }
        } else {
            if ( pageSwitcherView != null )
                throw new RuntimeException(
                        "Already have a page switcher, should not set it twice" );
            pageSwitcherView = view;
            if ( pageSwitcherParams == null ) {
                pageSwitcherParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT );
                pageSwitcherParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE );
                pageSwitcherParams.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
                pageSwitcherParams.setMargins( 0, 0, 20, 0 );
            }
            addView( pageSwitcherView, pageSwitcherParams );
        }
    }

    /**
     * Same replace rules as setHeaderView, but with contentParams, so the content sits below the
     * navigation_header view.
     */
    public void setTabContent( View view )
    {
        if ( view == null ) {
            if ( tabContentView == null )
                throw new RuntimeException(
                        "Can not set an null content" );
            removeView( tabContentView );
            tabContentView = null;
        } else if ( tabContentView == null
                || !tabContentView.equals( view ) ) {
            addView( view, contentParams );
            if ( tabContentView != null )
                removeView( tabContentView );
            // addView puts the new content last in child order, above earlier children, so the
            // page switcher is raised again to stay visible over it.
            if ( pageSwitcherView != null )
                pageSwitcherView.bringToFront( );
            tabContentView = view;
        }
    }
}
