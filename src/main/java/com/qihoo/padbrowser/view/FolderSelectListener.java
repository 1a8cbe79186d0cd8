/*
 * Callbacks that FolderSelectView fires from its OK and cancel buttons; the selected record may be
 * null.
 */
package com.qihoo.padbrowser.view;

import com.qihoo.padbrowser.items.CursorRecord;

public interface FolderSelectListener
{
    public abstract void onFolderSelected( CursorRecord folderRecord );

    public abstract void onCancel( );
}
