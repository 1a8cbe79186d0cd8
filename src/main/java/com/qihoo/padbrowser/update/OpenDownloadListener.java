/*
 * Dialog button handler that looks up one row in the downloads provider by its id. It hands the
 * positioned cursor to DownloadReceiver.openDownload, using the owning UpdateHandler's context.
 */
package com.qihoo.padbrowser.update;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo.padbrowser.download.DownloadReceiver;
import com.qihoo.padbrowser.download.DownloadsContract;

class OpenDownloadListener
implements DialogInterface.OnClickListener
{
	final long downloadId;
	final UpdateHandler owner;
	OpenDownloadListener(UpdateHandler hander,long id)
	{
		owner=hander;
		downloadId=id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Uri uri = ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, downloadId);
        Cursor dowmloadCursor = owner.context.getContentResolver().query(uri, null, null, null, null);
        // Nothing opens when the query returns null or an empty cursor. Any non-null cursor is
        // closed afterwards either way.
        if(dowmloadCursor != null && dowmloadCursor.moveToFirst()){
        	DownloadReceiver.openDownload(owner.context, dowmloadCursor);
        }
        if(dowmloadCursor != null){
        	dowmloadCursor.close();
        }
	}
}
