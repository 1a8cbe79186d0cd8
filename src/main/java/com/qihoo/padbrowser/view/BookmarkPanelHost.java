package com.qihoo.padbrowser.view;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;

import com.qihoo.padbrowser.component.Tab;
import com.qihoo.padbrowser.db.BookmarksContract;
import com.qihoo.padbrowser.db.HistoryContract;
import com.qihoo.padbrowser.dialogs.ActionListener;

/**
 * Popup body holding the history panel (state 1) and the bookmark popup (2 local bookmarks,
 * 3 favourites). It receives the callbacks of loader 1 (history) and loader 2 (local bookmarks),
 * both newest first. History leaves out type 4, the preset and kept frequent-visit rows that
 * HistoryManager seeds and clear-history keeps for the home page.
 */
public class BookmarkPanelHost extends FrameLayout implements LoaderManager.LoaderCallbacks<Cursor> {

    final Activity activity;

    /**
     * Gets 0x3E9000F with the url of a tapped row.
     */
    final ActionListener eventListener;

    final Tab currentTab;

    final BookmarkPopup bookmarkPopup;

    private final HistoryPanel historyPanel;

    public BookmarkPanelHost(Activity activity, ActionListener listener, Tab currentTab, int state) {
        super(activity);
        this.activity = activity;
        this.eventListener = listener;
        this.currentTab = currentTab;
        // HistoryPanel starts loader 1 in its constructor. A loader kept from an earlier popup would
        // report its data at once, before historyPanel is set, so it is dropped first.
        activity.getLoaderManager().destroyLoader(1);
        historyPanel = new HistoryPanel(this, activity);
        bookmarkPopup = new BookmarkPopup(this, activity);
        addView(historyPanel);
        addView(bookmarkPopup);
        setPanelState(this, state);
    }

    static void setPanelState(BookmarkPanelHost host, int state) {
        host.historyPanel.setVisibility(state == 1 ? VISIBLE : GONE);
        host.bookmarkPopup.setVisibility(state == 1 ? GONE : VISIBLE);
        if (state != 1) {
            host.bookmarkPopup.refreshList(state);
        }
    }

    /**
     * The list itself reloads on the provider's change notice; this leaves edit mode.
     */
    static void onHistoryCleared(BookmarkPanelHost host, int state) {
        host.historyPanel.getHistoryAdapter().setEditMode(0);
        setPanelState(host, state);
    }

    private CursorAdapter adapterFor(Loader<Cursor> loader) {
        return loader.getId() == 1 ? historyPanel.getHistoryAdapter()
                : bookmarkPopup.getBookmarkAdapter();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 1) {
            return new CursorLoader(activity, HistoryContract.HISTORY_URI,
                    HistoryContract.HISTORY_COLUMNS, "type != 4", null, "created DESC");
        }
        return new CursorLoader(activity, BookmarksContract.BOOKMARKS_URI,
                BookmarksContract.BOOKMARK_COLUMNS, null, null, "created DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapterFor(loader).swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapterFor(loader).swapCursor(null);
    }
}
