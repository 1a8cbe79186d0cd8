/*
 * Names the provider's record collection URI and inherits BaseColumns' _ID column name.
 */
package com.qihoo.padbrowser.tracking;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RecordContract implements BaseColumns {
	
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.qihoo.padbrowser.provider.uxhelper/record");
}
