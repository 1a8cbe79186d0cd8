/*
 * Reads the children of the popup's current folder off the main thread and hands the list to the
 * folder adapter on the main thread. The folder id is read when the background work runs, not when
 * the task is created.
 */
package com.qihoo.padbrowser.view;

import android.os.AsyncTask;

import com.qihoo.padbrowser.bookmark.FavoriteManager;

import java.util.List;

class FolderLoadTask extends AsyncTask<CharSequence, Void, List> {

    final BookmarkPopup owner;

    FolderLoadTask(BookmarkPopup popup) {
        owner = popup;
    }

    protected List loadFolders(CharSequence... params) {
        return FavoriteManager.getChildren(owner.owner.activity, owner.currentFolderId);
    }

    protected void onFoldersLoaded(List result) {
        // setItems attaches the folder adapter to the list if another adapter is showing.
        owner.owner.bookmarkPopup.getFolderAdapter().setItems(result);
    }

    @Override
    protected List doInBackground(CharSequence... params) {
        return loadFolders(params);
    }

    @Override
    protected void onPostExecute(List result) {
        onFoldersLoaded(result);
    }

}
