package com.qihoo.padbrowser.view;

public interface OnScrollToScreenListener
{
    /**
     * NavigationView names the arguments screen index and isRight.
     */
    public abstract void onScrollToScreen(int i, boolean flag);
}
