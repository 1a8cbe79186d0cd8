/*
 * Holds the table, copied values and notification URI that UXDataProvider prepares for an insert.
 */
package com.qihoo.padbrowser.tracking;

import android.content.ContentValues;
import android.net.Uri;

class WriteRequest { 
	final UXDataProvider provider;
	String table;
	ContentValues values;
	Uri uri;	
	
	WriteRequest(UXDataProvider provider) {
		this.provider = provider;
		this.table = null;
		this.values = null;
		this.uri = null;
	}
}
