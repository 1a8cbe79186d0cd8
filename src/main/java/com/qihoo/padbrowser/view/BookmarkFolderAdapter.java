/*
 * Shows the entries of the current favorites folder when an account is logged in, using a plain
 * list that FolderLoadTask hands over through setItems. Clicking an entry with order 1 moves the
 * popup into that folder by setting currentFolderId and asking the host for panel state 3. Clicks
 * on other entries go to the host listener as URLs. Outside edit mode, each row's side button
 * opens that entry as a folder; in edit mode it asks to confirm deletion.
 */
package com.qihoo.padbrowser.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.items.CursorRecord;
import com.qihoo.padbrowser.items.HistoryItemView;
import com.qihoo.padbrowser.items.OnItemClickListener;
import com.qihoo.padbrowser.items.OnItemDeleteListener;

import java.util.List;

class BookmarkFolderAdapter extends BaseAdapter implements
        OnItemClickListener, OnItemDeleteListener  {
    
    /**
     * Raw list of CursorRecord entries; it stays null until setItems is called, and getCount
     * treats null as empty.
     */
    private List items;
    
    final BookmarkPopup owner;
    
    /**
     * 0 is browsing and 1 is editing; getView and both listeners branch on it.
     */
    public int editMode = 0;
    
    public BookmarkFolderAdapter(BookmarkPopup bookmarkPopup) {
        owner = bookmarkPopup;
    }

    public void setMode(int mode) {
    	if (getCount() == 0 && mode == 1) {
    		ToastHelper.getInstance().show(owner.owner.activity, 
    				R.string.edit_when_has_record);
    	} else {
	        editMode = mode;
	        owner.setEditMode(mode);
	        // Reattaching the adapter makes the list redraw every row with the new mode's side
	        // button.
	        owner.listView.setAdapter(owner.folderAdapter);
    	}
    }

    @Override
    public void onItemClick(CursorRecord item) {
        // Ignored in edit mode and for null items, so a click during editing never navigates.
        if (editMode == 0 && item != null) {
	        if (1 == item.getOrder()) {
	            // as folder
	            owner.currentFolderId = item.getId();
	            BookmarkPanelHost.setPanelState(owner.owner,
	                    3);
	        } else {
	            // as link
	            if (owner.owner.eventListener != null) {
	                owner.owner.eventListener.onAction(
	                        65601551, item.getUrl());
	            }
	        }
        }
    }

    public void setItems(final List items) {
        this.items = items;
        // Only a list already showing this adapter is notified; otherwise the list is switched
        // over from the other adapter, which also redraws it.
        if (owner.listView.getAdapter() instanceof BookmarkFolderAdapter) {
            this.notifyDataSetChanged();
        } else {
            owner.listView.setAdapter(this);
        }
    }

    @Override
    public boolean onItemDelete(CursorRecord item) {
    	// as folder
    	if (item != null) {
    		if (editMode == 0) {
                // Outside edit mode the side button opens the entry as a folder, the same as a
                // folder click.
                owner.currentFolderId = item.getId();
                BookmarkPanelHost.setPanelState(owner.owner,
                        3);
    		} else {
                // Action 3 makes the confirm dialog delete through FavoriteManager.
                owner.showItemDialog(item, 3);
                StatisticsManager.getInstance().record(
                        EventKeys.FAVORITES_SINGLE_DELETE, 1);
    		}
    	}
        return false;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id can point to a different entry after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItemView view = null;
        if (convertView == null) {
            view = new HistoryItemView(owner.owner.activity);
        } else {
            view = (HistoryItemView) convertView;
        }
        CursorRecord item = (CursorRecord) getItem(position);
        // The title is cleared explicitly so a recycled view does not keep the previous row's
        // title.
        if (!TextUtils.isEmpty(item.getTitle())) {
            view.setName(item.getTitle());
        } else {
            ((TextView) view.findViewById(R.id.title)).setText("");
        }
        int order = item.getOrder();
        if (editMode == 0) {
	        // Example: in browse mode an order 0 link hides its button and an order 1 folder shows
	        // the collapse icon; in edit mode every row shows the delete icon.
	        if (order == 0) {
	            view.setDelVisible(View.INVISIBLE);
	        } else {
	        	view.setDelVisible(View.VISIBLE);
	            view.setDelVisibleRes(R.drawable.pop_ic_collapse);
	        }
        } else {
        	view.setDelVisible(View.VISIBLE);
        	view.setDelVisibleRes(R.drawable.pop_del_btn);
        }
        view.setOnItemClickListener(this);
        view.setOnItemDeleteListener(this);
        view.setUrl(item.getUrl());
        // Non-zero orders pass the folder drawable as the second argument, while order 0 passes 0.
        view.setFavicon(item.getIcon(), order == 0 ? 0 : R.drawable.ic_folder);
        view.setTag(item);
        return view;
    }

}
