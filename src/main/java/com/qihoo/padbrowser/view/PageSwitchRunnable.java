/*
 * Runnable that selects a navigation page index, fixed at construction, by calling the
 * three-argument selectPage with true then false.
 */
package com.qihoo.padbrowser.view;

class PageSwitchRunnable
    implements Runnable
{

    final NavigationPageView pageView;
    final int index;

    PageSwitchRunnable(NavigationPageView pageView, int index)
    {
        this.pageView = pageView;
        this.index = index;
        
    }

    public void run()
    {
        pageView.selectPage(index, true, false);
    }
}
