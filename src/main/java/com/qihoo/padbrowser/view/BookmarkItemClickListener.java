/*
 * Click listener for one cell of the search engine grid, bound to that cell's position. It looks
 * up the engine at that position in the grid's adapter and sends its name and position to the
 * engine view's action listener. It then counts the switch under a per-position statistics key.
 */
package com.qihoo.padbrowser.view;

import android.view.View;

import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.search.SearchEngineInfo;

class BookmarkItemClickListener implements View.OnClickListener {
    final SearchEngineAdapter owner;
    final int position;

    BookmarkItemClickListener(SearchEngineAdapter adapter, int pos) {
        owner = adapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        // Without a listener nothing is looked up or recorded.
        if (owner.engineView.actionListener != null) {
            SearchEngineInfo engine =
                    (SearchEngineInfo) owner.engineView.gridView
                            .getAdapter().getItem(position);
            owner.engineView.actionListener.onAction(
                    65601550,
                    engine.getName(), position);

            StatisticsManager.getInstance().record(EventKeys.SEARCH_ENGINE_SWITCH_EVENTS[position], 1);
        }
    }
}
