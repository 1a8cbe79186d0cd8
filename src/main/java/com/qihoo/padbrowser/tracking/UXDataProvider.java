/*
 * Exposes the subscriptions table in statistic.db as a content provider under the uxhelper
 * authority. Two URI shapes are matched: ".../record" for the whole table and ".../record/<n>" for
 * one row by _id. Any other URI throws IllegalArgumentException. Inserts accept only the
 * collection URI and notify observers with the new row's URI. Delete and update on a row URI put
 * an _id test in front of the caller's selection. onCreate only constructs the database helper;
 * the file opens on first use.
 */
package com.qihoo.padbrowser.tracking;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class UXDataProvider extends ContentProvider {   
	public static final String TAG = UXDataProvider.class.getSimpleName();
	
	private static final String AUTHORITY = "com.qihoo.padbrowser.provider.uxhelper";
	private static final String TABLE_NAME = "subscriptions";
	
	private static final int RECORD_ALL = 1;
	private static final int RECORD_ONE = 2;	
	
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each column name a query may request to itself. SQLiteQueryBuilder resolves the
	 * projection through it, and a null projection selects these three columns.
	 */
	private static HashMap projectionMap;
	
	private SQLiteOpenHelper dbHelper = null;
		
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "record", RECORD_ALL);
		uriMatcher.addURI(AUTHORITY, "record/#", RECORD_ONE);
		
		projectionMap = new HashMap();
		projectionMap.put("actionname", "actionname");
		projectionMap.put("performedtimes", "performedtimes");
		projectionMap.put("date", "date");
	}
	
	/**
	 * Accepts only the collection URI, so inserting at ".../record/5" throws. The caller's values
	 * are copied, and null becomes an empty set.
	 */
	private WriteRequest buildWriteRequest(Uri uri, ContentValues values) {
		
		WriteRequest request = new WriteRequest(this); 
		
		String table = null;
		Uri notificationUri = null;
		ContentValues contentValues = values != null ? new ContentValues(values) : new ContentValues();
		
		switch(uriMatcher.match(uri)) {
		case RECORD_ALL:
			table = TABLE_NAME;
			notificationUri = RecordContract.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		request.table = table;
		request.values = contentValues;
		request.uri = notificationUri;			
		
		return request;
	}
	
	/**
	 * Returns the last path segment, e.g. "5" for ".../record/5", or "" when the path is empty.
	 */
	private String getLastPathSegment(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if ((segments != null) && (segments.size() > 0))
			return segments.get(segments.size()-1);
		return "";
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch(uriMatcher.match(uri)) {
		case RECORD_ALL:
			count = db.delete(TABLE_NAME, selection, selectionArgs);
			break;
		case RECORD_ONE: {
			String recordId = getLastPathSegment(uri);
			// For ".../record/5" with selection "date=?" this builds "_id=5 AND (date=?)"; an
			// empty selection leaves just "_id=5".
			String clause = new StringBuilder()
			.append(RecordContract._ID)
			.append("=")
			.append(recordId)
			.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "")
			.toString();
			
			count = db.delete(TABLE_NAME, clause, selectionArgs);
			
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return count;
	} 

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch(uriMatcher.match(uri)) {
		case RECORD_ALL:
			type = "vnd.android.cursor.dir/vnd.qihoo.android.common.uxhelper.record";	
			break;
		case RECORD_ONE:
			type = "vnd.android.cursor.item/vnd.qihoo.android.common.uxhelper.record";	
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}	

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		WriteRequest request = buildWriteRequest(uri, values);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert(request.table, null, request.values);
		// SQLiteDatabase.insert returns -1 on failure, and any non-positive id is turned into an
		// SQLException.
		if (rowId <= 0) {
			throw new SQLException("Failed to insert row into " + uri);			
		}
		
		// The new row's URI, e.g. ".../record/12", is both announced to observers and returned.
		Uri rowUri = ContentUris.withAppendedId(request.uri, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		
		return rowUri;
	}

	// 应用创建provider时调用	
	@Override
	public boolean onCreate() {
        // Only constructs the helper; the first getWritableDatabase or getReadableDatabase call
        // opens the database file.
        dbHelper = new StatisticDbHelper(this, getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		int match = uriMatcher.match(uri);						
		
		// Unknown URIs are rejected before any database access.
		if ((match == RECORD_ALL) || (match == RECORD_ONE)) {
			qb.setTables(TABLE_NAME);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		switch(match) {
		case RECORD_ALL:
			qb.setProjectionMap(projectionMap);
			break;
		case RECORD_ONE: { 
			qb.setProjectionMap(projectionMap);
			// SQLiteQueryBuilder joins this _id condition to the caller's selection with AND.
			qb.appendWhere(RecordContract._ID + "=" + getLastPathSegment(uri));
			break;
		}
		default:
			break;
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);				
		
		return c;
		
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch(uriMatcher.match(uri)) {
		case RECORD_ALL: {
			return db.update(TABLE_NAME, values, 
					selection, selectionArgs);
		} 
		case RECORD_ONE: {
			String recordId = getLastPathSegment(uri);
			String clause = new StringBuilder()
			.append(RecordContract._ID)
			.append("=")
			.append(recordId)
			.append(!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "")
			.toString();
			return db.update(TABLE_NAME, values, clause, selectionArgs);
		}
		}
		
		// Reached only when neither URI shape matched.
		throw new IllegalArgumentException("Unknown URI " + uri);
	}	
}
