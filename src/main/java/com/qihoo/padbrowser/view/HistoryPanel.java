/*
 * History view owned by a BookmarkPanelHost: it inflates its layout, backs the list with a
 * HistoryAdapter and starts loader 1 with the host as the loader callbacks. The edit button
 * toggles the adapter between mode 0 and 1, and the adapter calls setEditMode back to relabel the
 * button. The clear-all button asks for confirmation through DialogFactory before
 * HistoryClearConfirmListener does the clearing.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.DialogFactory;
import com.qihoo.padbrowser.dialogs.ToastHelper;

class HistoryPanel extends LinearLayout implements View.OnClickListener
{
    private HistoryAdapter historyAdapter;
    private ListView historyList;
    private TextView editHistoryText;
    final BookmarkPanelHost parent;

    public HistoryPanel( BookmarkPanelHost parent, Context context )
    {
        super( context );
        this.parent = parent;
        LayoutInflater.from( parent.activity ).inflate(
                R.layout.pop_window_history, this );
        initViews( );
    }

    /**
     * Only updates the button: 0 shows the edit text and icon, any other value shows finish with
     * the ok icon. The adapter's own editMode is changed in HistoryAdapter.setEditMode, which
     * calls this.
     */
    final void setEditMode( int newEditMode )
    {
        if ( newEditMode == 0 ) {
            editHistoryText.setText( R.string.edit );
            editHistoryText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.pop_ic_edit, 0, 0, 0 );
        } else {
            editHistoryText.setText( R.string.finish );
            editHistoryText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.pop_ic_ok, 0, 0, 0 );
        }
    }

    private void initViews( )
    {
        historyAdapter = new HistoryAdapter( this, parent.activity );
        historyList = (ListView) findViewById( R.id.list_his );
        findViewById( R.id.clear_all ).setOnClickListener( this );
        editHistoryText = (TextView) findViewById( R.id.edit_his_tv );
        findViewById( R.id.edit_history ).setOnClickListener( this );
        // The host is given as callbacks for loader 1, so it, not this panel, handles the loaded
        // data.
        parent.activity.getLoaderManager( ).initLoader( 1, null, parent );
        historyList.setAdapter( historyAdapter );
    }

    public HistoryAdapter getHistoryAdapter( )
    {
        return historyAdapter;
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId( ) ) {
            case R.id.edit_history:
                historyAdapter.setEditMode( historyAdapter.editMode == 0 ? 1
                        : 0 );
                break;
            case R.id.clear_all:
                // An empty list shows a toast instead, so the confirm dialog only opens when there
                // are rows to clear.
                if ( historyAdapter.getCount( ) == 0 )
                    ToastHelper.getInstance( ).show( parent.activity,
                            R.string.no_record_can_not_delete );
                else {
                    DialogFactory.createConfirmClearHistoryDialog(
                            parent.activity,
                            new HistoryClearConfirmListener( this ) ).show( );
                }
                break;
        }
    }
}
