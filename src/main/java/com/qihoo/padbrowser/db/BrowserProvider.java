/*
 * Maps each content URI to a table by its match code, runs the query or write there, and reports
 * changed URIs. Queries read through the helper that createHelper stores, while inserts, updates
 * and deletes use the inherited database field. A write passes its URI to observeUri only when
 * notifyChange is set and at least one row was written. Any URI outside PATHS fails with
 * IllegalArgumentException before the database is touched.
 */
package com.qihoo.padbrowser.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the contract URIs from browser7Pad.db. Each match code indexes TABLES; bookmarks/folder
 * is the bookmarks table limited to folders, and omnibox_suggestions reads the suggestion view
 * through SuggestionsCursor.
 */
public class BrowserProvider extends TransactionProvider {

    /**
     * PATHS and TABLES are parallel: a path's index is its match code and also its table's index,
     * so both must change together.
     */
    private static final String[] PATHS = new String[] {
        "history", "bookmarks", "bookmarks/folder", "searches", "popular", "url_info",
        "omnibox_suggestions" };

    private static final String[] TABLES = new String[] {
        "history", "bookmarks", "bookmarks", "searches", "popular", "url_info",
        "v_omnibox_suggestions" };

    /**
     * FOLDER and OMNIBOX are indexes into PATHS and TABLES, not flags.
     */
    private static final int FOLDER = 2;

    private static final int OMNIBOX = 6;

    /**
     * Inner column order SuggestionsCursor reads: _id, url, title, icon, last access.
     */
    private static final String[] OMNIBOX_COLUMNS = new String[] {
        "_id", "url", "title", "NULL", "created" };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI(ProviderContract.CONTENT_URI.getAuthority(), PATHS[i], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public SQLiteOpenHelper createHelper(Context context) {
        helper = new DatabaseHelper(context);
        return helper;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String where(int code, String selection) {
        // For folders, a caller's "title = ?" becomes "(folder = 1) AND (title = ?)"; an empty
        // selection leaves just "folder = 1".
        return code == FOLDER ? DatabaseUtils.concatenateWhere("folder = 1", selection) : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int code = match(uri);
        // The omnibox ignores the caller's projection, so SuggestionsCursor always gets its fixed
        // column order, with a null icon.
        Cursor cursor = helper.getReadableDatabase().query(TABLES[code],
                code == OMNIBOX ? OMNIBOX_COLUMNS : projection, where(code, selection),
                selectionArgs, null, null, sortOrder);
        if (code == OMNIBOX) {
            cursor = new SuggestionsCursor(cursor);
        }
        // Ties the cursor to this URI so a later notification on it can refresh the cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The folder path reports the bookmarks table's type.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLES[match(uri)];
    }

    @Override
    public Uri insertInternal(Uri uri, ContentValues values, boolean notifyChange) {
        int code = match(uri);
        if (code == FOLDER) {
            // Forces the flag into the caller's ContentValues, overriding any folder value it set.
            values.put("folder", 1);
        }
        long id = database.insert(TABLES[code], null, values);
        // A negative id means the insert failed: nothing is reported and the caller gets null.
        if (id < 0) {
            return null;
        }
        if (notifyChange) {
            observeUri(uri);
        }
        // A row id of 5 on the history URI returns that URI with "/5" appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int updateInternal(Uri uri, ContentValues values, String selection,
            String[] selectionArgs, boolean notifyChange) {
        int code = match(uri);
        int count = database.update(TABLES[code], values, where(code, selection), selectionArgs);
        if (count > 0 && notifyChange) {
            observeUri(uri);
        }
        return count;
    }

    @Override
    public int deleteInternal(Uri uri, String selection, String[] selectionArgs,
            boolean notifyChange) {
        int code = match(uri);
        int count = database.delete(TABLES[code], where(code, selection), selectionArgs);
        if (count > 0 && notifyChange) {
            observeUri(uri);
        }
        return count;
    }

    /**
     * Every write notifies the URI it went through.
     */
    @Override
    public boolean isNotifyRequired(Uri uri) {
        return true;
    }
}
