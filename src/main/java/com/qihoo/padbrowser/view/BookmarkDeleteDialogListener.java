/*
 * Handles the confirm button of the delete dialog built by BookmarkPopup.showItemDialog, deleting
 * one record by its id. Action 3 deletes through FavoriteManager and, on success, sets the panel
 * state to 3. Any other action deletes a local bookmark through HistoryManager.
 */
package com.qihoo.padbrowser.view;

import android.content.DialogInterface;

import com.qihoo.padbrowser.bookmark.FavoriteManager;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.items.CursorRecord;

class BookmarkDeleteDialogListener implements DialogInterface.OnClickListener{
        
        final BookmarkPopup owner;
        final int action;
        final CursorRecord item;
        
        BookmarkDeleteDialogListener(BookmarkPopup popup, int action, CursorRecord item){
            this.owner = popup;
                this.action = action;
                this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes before the delete runs, whatever its outcome.
            dialog.cancel();
            if (action == 3) {
                if (FavoriteManager.deleteFavorite(owner.getContext(), item.getId())) {
                    BookmarkPanelHost.setPanelState(owner.owner, 3);
                }
            } else {
                HistoryManager.deleteBookmark(owner.getContext(), item.getId());
            }
        }
    }
