/*
 * Shows bookmark rows from a database cursor in the popup's list when no account is logged in,
 * binding each row to a HistoryItemView whose delete button appears only in edit mode. Row clicks
 * outside edit mode go to the host's event listener as action 65601551 with the row's URL. Delete
 * taps ask the popup to confirm through showItemDialog. setMode toggles the mode and also updates
 * the popup's edit button.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.items.CursorRecord;
import com.qihoo.padbrowser.items.HistoryItemView;
import com.qihoo.padbrowser.items.OnItemClickListener;
import com.qihoo.padbrowser.items.OnItemDeleteListener;

class BookmarkCursorAdapter extends CursorAdapter implements OnItemClickListener,
        OnItemDeleteListener  {

    /**
     * Popup that owns this adapter; its own owner gives access to the host activity and event
     * listener.
     */
    final BookmarkPopup owner;
    
    /**
     * 0 is normal browsing and 1 shows delete buttons; bindView reads it for every row it binds.
     */
    public int editMode = 0;

    public BookmarkCursorAdapter(BookmarkPopup bookmarkPopup, Context context) {
        // Starts with no cursor, so getCount is 0 until one is supplied.
        super(context, null, true);
        owner = bookmarkPopup;
    }
    
    void setMode(int mode) {
        // Entering edit mode on an empty list only shows a toast and leaves editMode unchanged;
        // leaving edit mode is always allowed.
        if (getCount() == 0 && mode == 1) {
            ToastHelper.getInstance().show(owner.owner.activity, 
            		R.string.edit_when_has_record);
        } else {
	        editMode = mode;
	        owner.setEditMode(mode);
	        // Rebinds the visible rows so their delete buttons follow the new mode.
	        notifyDataSetChanged();
        }
   }

    @Override
    public void onItemClick(CursorRecord item) {
        // Clicks in edit mode are ignored, so tapping a row while deleting does not open it.
        if (owner.owner.eventListener != null && editMode == 0) {
            owner.owner.eventListener.onAction(
                    65601551, item.getUrl());
        }
    }

    @Override
    public boolean onItemDelete(CursorRecord item) {
        owner.showItemDialog(item,2);
        StatisticsManager.getInstance().record(
                EventKeys.FAVORITES_SINGLE_DELETE, 1);
        // Only the confirmation is started here; the deletion happens in
        // BookmarkDeleteDialogListener, where action 2 takes the HistoryManager branch.
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CursorRecord item = CursorRecord.fromCursorWithIcon(cursor);
        HistoryItemView itemView = (HistoryItemView) view;
        itemView.setUrl(item.getUrl());
        itemView.setName(item.getTitle());
        itemView.setOnItemDeleteListener(this);
        itemView.setOnItemClickListener(this);
        itemView.setFavicon(item.getIcon(), 0);
        
        if (editMode == 0) {
        	itemView.setDelVisible(View.INVISIBLE);
        } else {
        	itemView.setDelVisible(View.VISIBLE);
        }
        itemView.setTag(item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new HistoryItemView(context);
    }

}
