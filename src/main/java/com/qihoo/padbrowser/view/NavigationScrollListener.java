/*
 * Shifts the navigation page's vertical scroll by each content height delta; for example, scrollY
 * 200 with a delta of +30 becomes 230.
 */
package com.qihoo.padbrowser.view;

class NavigationScrollListener
    implements OnContentHeightChangeListener
{
    final NavigationPageView pageView;
    
    
    

    NavigationScrollListener(  NavigationPageView pageView)
    {
        this.pageView = pageView;
    }

    public void onContentHeightChanged(int deltaHeight)
    {
    	pageView.scrollTo(pageView.getScrollX(),pageView.getScrollY() + deltaHeight);
        
    }
}
