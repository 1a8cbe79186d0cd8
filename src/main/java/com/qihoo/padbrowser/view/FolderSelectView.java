/*
 * Folder picker shown inside a dialog: it lists the subfolders of one favorites folder, descends
 * into a folder on item click and climbs one level when the header view is clicked. Two fields
 * carry the state: currentFolderId, where 0 is the root, and selectedFolder, the record handed to
 * the listener on OK, which may be null. Each navigation step reloads the list from
 * FavoriteManager through the adapter and sets the dialog title to the choice_folder text, a colon
 * and the folder name. setDialog must be called before any navigation, and the listener must be
 * set before OK or cancel is clicked.
 */
package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.FavoriteManager;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.items.CursorRecord;

import java.util.List;

public class FolderSelectView extends LinearLayout implements
        View.OnClickListener, AdapterView.OnItemClickListener
{
    private FolderSelectListener selectListener;
    private int currentFolderId;
    private TextView folderNameText;
    FolderListAdapter folderAdapter;
    ListView folderList;
    private View headerView;
    private Dialog dialog;
    private CursorRecord selectedFolder;

    public FolderSelectView( Context context )
    {
        super( context );
        currentFolderId = 0;
        setOrientation( LinearLayout.VERTICAL );
        LayoutInflater.from( context ).inflate( R.layout.pop_folder_select,
                this );
        initViews( );
        headerView = findViewById( R.id.header );
        headerView.setOnClickListener( this );
        folderNameText = (TextView) findViewById( R.id.folder_name );
        // The header's label is set to the back_last string here and is not changed elsewhere in
        // this class.
        folderNameText.setText( R.string.back_last );
        setClickable( true );
    }

    private void initViews( )
    {
        folderList = (ListView) findViewById( R.id.list_folder );
        folderList.setOnItemClickListener( this );
        // The adapter is created here but only attached to the list when setFolders first runs.
        folderAdapter = new FolderListAdapter( this );
        findViewById( R.id.select_ok ).setOnClickListener( this );
        findViewById( R.id.cancel_select ).setOnClickListener( this );
    }

    /**
     * Moves up one level: the current folder's group id becomes the new current id, or root (0) if
     * the record is not found; that folder gives the title and becomes the selection.
     */
    public void openParentFolder( )
    {
        CursorRecord currentRecord = FavoriteManager.getFavoriteById(
                currentFolderId, getContext( ) );
        // Example: if folder 7's record has group id 3, the id becomes 3 and record 3 is then
        // loaded for the title.
        currentFolderId = currentRecord != null ? currentRecord.getGroupId( )
                : 0;
        currentRecord = FavoriteManager.getFavoriteById( currentFolderId,
                getContext( ) );
        // At the root the selection is cleared and the header hidden, as there is no level above;
        // otherwise the header's visibility is left as it was.
        if ( currentFolderId != 0 ) {
            dialog.setTitle( ( new StringBuilder( ) ).append(
                    getContext( ).getString( R.string.choice_folder ) )
                    .append( ":  " ).append( currentRecord.getTitle( ) )
                    .toString( ) );
            selectedFolder = currentRecord;
        } else {
            selectedFolder = null;
            dialog.setTitle( ( new StringBuilder( ) ).append(
                    getContext( ).getString( R.string.choice_folder ) )
                    .append( ":  " )
                    .append( getContext( ).getString(
                            R.string.add_to_root ) ).toString( ) );
            headerView.setVisibility( View.GONE );
        }
        folderAdapter.setFolders( FavoriteManager.getFolderItems(
                getContext( ), currentFolderId ) );
    }

    /**
     * Opens folderId as the current folder with folderName as its title; 0 opens the root and
     * hides the header. Unless the root placeholder case below applies, selectedFolder becomes a
     * new record for folderId, so pressing OK right away picks the opened folder, even the root
     * with id 0.
     */
    public void showFolder( String folderName, int folderId )
    {
        if ( folderId == 0 ) {
            dialog.setTitle( ( new StringBuilder( ) ).append(
                    getContext( ).getString( R.string.choice_folder ) )
                    .append( ":  " )
                    .append( getContext( ).getString(
                            R.string.add_to_root ) ).toString( ) );
            headerView.setVisibility( View.GONE );
        } else {
            headerView.setVisibility( View.VISIBLE );
            dialog.setTitle( ( new StringBuilder( ) ).append(
                    getContext( ).getString( R.string.choice_folder ) )
                    .append( ":  " ).append( folderName ).toString( ) );
        }
        currentFolderId = folderId;
        List folders = FavoriteManager.getFolderItems( getContext( ),
                currentFolderId );
        // When the root has no subfolders, a placeholder record with id -1 and the add_to_root
        // title is appended so the list is not empty, and selectedFolder keeps its old value.
        if ( currentFolderId == 0 && folders.size( ) == 0 ) {
            CursorRecord record = new CursorRecord( );
            record.setTitle( getResources( ).getString(
                    R.string.add_to_root ) );
            record.setId( -1 );
            folders.add( record );
        } else {
            selectedFolder = new CursorRecord( );
            selectedFolder.setId( folderId );
            selectedFolder.setTitle( folderName );
        }
        folderAdapter.setFolders( folders );
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId( ) ) {
            case R.id.header:
                openParentFolder( );
                break;
            case R.id.select_ok:
                // selectedFolder may be null here and is passed to the listener as it is.
                selectListener.onFolderSelected( selectedFolder );
                break;
            case R.id.cancel_select:
                selectListener.onCancel( );
                break;
        }
    }

    @Override
    public void onItemClick( AdapterView parent, View view, int position,
            long id )
    {
        // The tag is the CursorRecord set in FolderListAdapter.getView.
        selectedFolder = (CursorRecord) view.getTag( );
        currentFolderId = selectedFolder.getId( );
        // Id -1 marks the root placeholder: the selection is cleared and a warning shown, and
        // currentFolderId stays -1 until another navigation sets it.
        if ( currentFolderId == -1 ) {
            selectedFolder = null;
            ToastHelper.getInstance( ).showWarning( getContext( ),
                    R.string.root_not_need_select );
        } else {
            // Otherwise the clicked folder becomes both the selection and the opened folder, and
            // the header is shown so a level up is reachable.
            folderAdapter.setFolders( FavoriteManager.getFolderItems(
                    getContext( ), currentFolderId ) );
            dialog.setTitle( ( new StringBuilder( ) ).append(
                    getContext( ).getString( R.string.choice_folder ) )
                    .append( ":  " ).append( selectedFolder.getTitle( ) )
                    .toString( ) );
            headerView.setVisibility( View.VISIBLE );
        }
    }

    public void setDialog( Dialog dialog )
    {
        this.dialog = dialog;
    }

    /**
     * Opens the folder given by parentRecord, treating null or id 0 as the root, which hides the
     * header. Unlike showFolder it leaves selectedFolder unchanged and adds no placeholder.
     * Example: null gives id 0; a record with id 5 gives 5 and its title in the dialog.
     */
    public void setParentRecordInfo( CursorRecord parentRecord )
    {
        int id = 0;
        if ( parentRecord == null || parentRecord.getId( ) == 0 ) {
            headerView.setVisibility( View.GONE );
            dialog.setTitle( ( new StringBuilder( ) ).append(
                    getContext( ).getString( R.string.choice_folder ) )
                    .append( ":  " )
                    .append( getContext( ).getString(
                            R.string.add_to_root ) ).toString( ) );
        } else {
            headerView.setVisibility( View.VISIBLE );
            dialog.setTitle( ( new StringBuilder( ) ).append(
                    getContext( ).getString( R.string.choice_folder ) )
                    .append( ":  " ).append( parentRecord.getTitle( ) )
                    .toString( ) );
        }
        if ( parentRecord != null )
            id = parentRecord.getId( );
        currentFolderId = id;
        folderAdapter.setFolders( FavoriteManager.getFolderItems(
                getContext( ), currentFolderId ) );
    }

    public void setSelectFolderListener( FolderSelectListener selectListener )
    {
        this.selectListener = selectListener;
    }
}
