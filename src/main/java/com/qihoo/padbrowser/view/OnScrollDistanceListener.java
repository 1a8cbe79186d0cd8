/*
 * Callback interface that receives one integer scroll distance.
 */
package com.qihoo.padbrowser.view;

public interface OnScrollDistanceListener
{
    public void onScrollDistance(int distance);
}
