/*
 * Cursor-backed adapter for the history list in HistoryPanel that also acts as the click and
 * delete listener of every row it binds. editMode is 0 for browsing and 1 for editing. In browse
 * mode a row click sends the row's URL to the host's event listener. In edit mode each row shows a
 * delete control that removes the entry through HistoryManager.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.items.CursorRecord;
import com.qihoo.padbrowser.items.HistoryItemView;
import com.qihoo.padbrowser.items.OnItemClickListener;
import com.qihoo.padbrowser.items.OnItemDeleteListener;

class HistoryAdapter extends CursorAdapter implements OnItemClickListener,
        OnItemDeleteListener
{
    public int editMode;

    public HistoryAdapter( HistoryPanel panel, Context context )
    {
        // Starts with a null cursor and autoRequery on; getCount stays 0 until a cursor is
        // supplied.
        super( context, null, true );
        editMode = 0;
        owner = panel;
    }

    void setEditMode( int newEditMode )
    {
        // Switching into edit mode with no rows is refused with a toast; switching back to 0 is
        // always allowed. On success the panel relabels its button and notifyDataSetChanged
        // rebinds the rows so delete controls appear or hide.
        if ( getCount( ) == 0 && newEditMode == 1 ) {
            ToastHelper.getInstance( ).show(
                    owner.parent.activity,
                    R.string.edit_when_has_record );
        } else {
            editMode = newEditMode;
            owner.setEditMode( newEditMode );
            notifyDataSetChanged( );
        }
    }

    @Override
    public void onItemClick( CursorRecord record )
    {
        // Clicks are ignored in edit mode and when the host has no event listener; otherwise
        // action 0x3e9000f carries the row's URL.
        if ( owner.parent.eventListener != null && editMode == 0 )
            owner.parent.eventListener.onAction( 0x3e9000f, record.getUrl( ) );
    }

    @Override
    public boolean onItemDelete( CursorRecord record )
    {
        // Deletes the entry by record id and counts one single-delete event; the return value is
        // false in every case.
        HistoryManager.deleteHistoryEntry( owner.parent.activity,
                record.getId( ) );
        StatisticsManager.getInstance( ).record(
                EventKeys.HISTORY_SINGLE_DELETE, 1 );
        return false;
    }

    @Override
    public void bindView( View view, Context context, Cursor cursor )
    {
        HistoryItemView historyItem = (HistoryItemView) view;
        CursorRecord record = CursorRecord.fromCursor( cursor );
        historyItem.setUrl( record.getUrl( ) );
        // Rows with an empty or null title show the URL as their name.
        if ( TextUtils.isEmpty( record.getTitle( ) ) )
            historyItem.setName( record.getUrl( ) );
        else
            historyItem.setName( record.getTitle( ) );
        historyItem.setOnItemDeleteListener( this );
        historyItem.setOnItemClickListener( this );
        // INVISIBLE rather than GONE keeps the delete control's space in the row layout.
        if ( editMode == 0 )
            historyItem.setDelVisible( View.INVISIBLE );
        else {
            historyItem.setDelVisible( View.VISIBLE );
        }
        historyItem.setFavicon( record.getIcon( ), 0 );
        historyItem.setTag( record );
    }

    @Override
    public View newView( Context context, Cursor cursor, ViewGroup parent )
    {
        // Each new row is an empty HistoryItemView; bindView fills it in afterwards.
        return new HistoryItemView( context );
    }

    final HistoryPanel owner;
}
