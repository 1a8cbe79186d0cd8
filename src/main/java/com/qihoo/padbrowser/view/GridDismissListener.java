/*
 * Dismiss callback that clears FrequentVisitGridView's activeDialog field, so the grid keeps no
 * reference to a dialog once it is closed.
 */
package com.qihoo.padbrowser.view;

import android.content.DialogInterface;

class GridDismissListener implements DialogInterface.OnDismissListener
{
    final FrequentVisitGridView gridView;

    GridDismissListener( FrequentVisitGridView gridView )
    {
        this.gridView = gridView;
    }

    @Override
    public void onDismiss( DialogInterface dialog )
    {
        gridView.activeDialog = null;
    }
}
