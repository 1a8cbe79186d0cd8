/*
 * Creates the SQLite schema behind the provider: the bookmarks, history, images, searches,
 * settings, frequent, fullhistory, url_info and popular tables, plus one suggestion view. onCreate
 * builds every table and then calls createViews, which reads bookmarks and history. onUpgrade adds
 * favicon columns to history and bookmarks and does not check oldVersion.
 */
package com.qihoo.padbrowser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens browser7Pad.db at schema version 24. The constructor calls getWritableDatabase, so
 * creation or upgrade runs immediately rather than on first use.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Passing null as the cursor factory makes queries return SQLite's default cursors.
        super(context, "browser7Pad.db", null, 24);
        getWritableDatabase();
    }

    /**
     * Builds one ranked list of bookmark rows whose folder value is 0 and history rows. A URL that
     * is both such a bookmark and a history entry appears only once, as the bookmark, because
     * history rows whose url matches one of those bookmarks are excluded. Bookmarks rank 4 and
     * history rows rank 2, so bookmarks sort first. Within each group, rows sort by visits and
     * then by created, both descending. IF NOT EXISTS lets the call repeat without error.
     */
    void createViews(SQLiteDatabase db) {

        db.execSQL("CREATE VIEW IF NOT EXISTS v_omnibox_suggestions"
                + "  AS "
                + "  SELECT _id,url,title,"
                + " 4 AS bookmark,"
                + " 0 AS visits,"
                + " 0 AS created "
                + " FROM bookmarks "
                + "  WHERE folder = 0 "
                + "  UNION ALL "
                + "  SELECT _id, url, title, 2 AS bookmark, visits, created "
                + "  FROM history "
                + "  WHERE url NOT IN (SELECT url FROM bookmarks "
                +                   "   WHERE folder = 0) "
                + "  ORDER BY bookmark DESC, visits DESC, created DESC "
        );

    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Rows inserted without a folder value get 0, which is the value the suggestion view
        // selects.
        db.execSQL("CREATE TABLE bookmarks(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "url TEXT," +
                "created INTEGER," +
                "folder INTEGER NOT NULL DEFAULT 0," +
                "favicon BLOB," +
                "parent INTEGER" +
                ");");

        // type defaults to 1 and visits to 0. HistoryManager sets type 4 on preset or kept
        // frequent-visit rows and counts visits in this table.
        db.execSQL("CREATE TABLE history(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "logo TEXT," +
                "url TEXT NOT NULL," +
                "created INTEGER," +
                "visits INTEGER NOT NULL DEFAULT 0," +
                "favicon BLOB," +
                "type INTEGER NOT NULL DEFAULT 1" +
                ");");

        // url_key is UNIQUE NOT NULL, so a plain insert of a second row with the same key is
        // rejected.
        db.execSQL("CREATE TABLE images" +
                " (url_key TEXT UNIQUE NOT NULL," +
                "favicon BLOB," +
                "thumbnail BLOB," +
                "touch_icon BLOB" +
                ");");

        db.execSQL("CREATE INDEX imagesUrlIndex ON images(url_key)");

        db.execSQL("CREATE TABLE searches (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "search TEXT," +
                "date LONG" +
                ");");

        db.execSQL("CREATE TABLE settings (" +
                "key TEXT PRIMARY KEY," +
                "value TEXT NOT NULL" +
                ");");

        db.execSQL("CREATE TABLE frequent("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT," +
                "url TEXT NOT NULL," +
                "weight INTEGER," +
                "img TEXT" +
                ");");

        db.execSQL("CREATE TABLE fullhistory("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "url TEXT NOT NULL,"
                + "created INTEGER"
                + ");");

        db.execSQL("CREATE TABLE url_info("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "root_domain TEXT," +
                "url TEXT," +
                "title TEXT," +
                "logourl TEXT," +
                "logomd5 TEXT," +
                "created_time LONG," +
                "local_path TEXT" +
                ");");

        // Holds the popular sites that PopularSitesManager matches with LIKE on url. visits starts
        // at 0.
        db.execSQL("CREATE TABLE popular("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT," +
                "url TEXT NOT NULL," +
                "visits INTEGER NOT NULL DEFAULT 0," +
                "favicon BLOB"
                + ");");

        // The view reads bookmarks and history, both of which are created above.
        createViews(db);

    }


    /**
     * Every call issues both ALTER statements, whatever oldVersion is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 24 added the favicon column that HISTORY_COLUMNS and BOOKMARK_COLUMNS name.
        db.execSQL("ALTER TABLE history ADD COLUMN favicon BLOB");
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN favicon BLOB");
    }
}
