package com.qihoo.padbrowser.view;

public interface OnScrollToScreenListener
{
    /**
     * Arguments: scroll duration in ms (0 for a jump), and whether the target was already current.
     */
    public abstract void onScrollToScreen(int duration, boolean sameScreen);
}
