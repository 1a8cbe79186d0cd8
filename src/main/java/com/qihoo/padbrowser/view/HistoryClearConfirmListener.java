/*
 * Confirm handler for the clear-history dialog opened by HistoryPanel. It cancels the dialog and
 * calls HistoryManager.trimFrequentVisits with the configured frequentVisitNumber. It then calls
 * BookmarkPanelHost.onHistoryCleared for the host and records the confirm event.
 */
package com.qihoo.padbrowser.view;

import android.content.DialogInterface;

import com.qihoo.padbrowser.component.FrequentVisitConfig;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

class HistoryClearConfirmListener implements DialogInterface.OnClickListener
{
    final HistoryPanel outer;

    HistoryClearConfirmListener( HistoryPanel panel )
    {
        outer = panel;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.cancel( );
        HistoryManager.trimFrequentVisits( outer.parent.activity,
                FrequentVisitConfig.getInstance( ).frequentVisitNumber );
        BookmarkPanelHost.onHistoryCleared( outer.parent, 1 );
        StatisticsManager.getInstance( ).record(
                EventKeys.HISTORY_CLEAR_ALL_CONFIRM, 1 );
    }
}
