package com.qihoo.padbrowser.view;

/**
 * When run, calls selectPage(index, true, false) on the page view.
 */
class PageSwitchRunnable
    implements Runnable
{

    final NavigationPageView pageView;
    final int index;

    PageSwitchRunnable(NavigationPageView navigationpageview, int i)
    {
        pageView = navigationpageview;
        index = i;
        
    }

    public void run()
    {
        pageView.selectPage(index, true, false);
    }
}
