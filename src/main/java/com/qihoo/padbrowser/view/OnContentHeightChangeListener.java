/*
 * Callback for a content height change in pixels, positive when the content grows.
 */
package com.qihoo.padbrowser.view;

public interface OnContentHeightChangeListener
{
    public void onContentHeightChanged(int deltaHeight);
}
