/*
 * List adapter for FolderSelectView that shows each CursorRecord as a FolderItemView named with
 * the record's title. setFolders swaps the backing list and re-attaches the owner's adapter to the
 * owner's ListView, which makes the list rebuild its rows.
 */
package com.qihoo.padbrowser.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.padbrowser.items.CursorRecord;
import com.qihoo.padbrowser.items.FolderItemView;

import java.util.List;

class FolderListAdapter extends BaseAdapter
{
    private List folders;
    final FolderSelectView owner;

    FolderListAdapter( FolderSelectView selectView )
    {
        owner = selectView;
    }

    public void setFolders( List folderList )
    {
        this.folders = folderList;
        owner.folderList.setAdapter( owner.folderAdapter );
    }

    @Override
    public int getCount( )
    {
        // folders is null until setFolders first runs, and the adapter is only attached to the
        // list from there.
        return folders.size( );
    }

    @Override
    public Object getItem( int position )
    {
        return folders.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return (long) position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // A new row is built on every call and convertView is not reused. The record is stored as
        // the row's tag, where FolderSelectView.onItemClick reads it back.
        FolderItemView itemView = new FolderItemView( owner.getContext( ) );
        CursorRecord record = (CursorRecord) folders.get( position );
        itemView.setName( record.getTitle( ) );
        itemView.setTag( record );
        return itemView;
    }
}
