/*
 * Exercises the browser's content provider through a ContentResolver, the way app code reaches it.
 * Each test writes through a contract URI and reads back through the same URI or a related one.
 * Rows inserted under each URI are checked to land in their own table. The folder and omnibox URIs
 * are checked as filtered views over bookmarks and history. Change notifications are collected by
 * an observer on the provider root, and a hand-built old-schema database file is opened through
 * DatabaseHelper to check that its data survives the upgrade.
 */
package com.qihoo.padbrowser.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.qihoo.padbrowser.db.HistoryContract.HISTORY_URI;
import static com.qihoo.padbrowser.db.BookmarksContract.BOOKMARKS_URI;
import static com.qihoo.padbrowser.db.BookmarksContract.FOLDER_URI;
import static com.qihoo.padbrowser.db.SearchesContract.SEARCHES_URI;
import static com.qihoo.padbrowser.db.PopularContract.POPULAR_URI;
import static com.qihoo.padbrowser.db.UrlInfoContract.URL_INFO_URI;
import static com.qihoo.padbrowser.db.OmniboxContract.OMNIBOX_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs under Robolectric, so the application, its resolver and SQLite work without a device; the
 * assertions on exact row lists rely on the tables starting empty in each test.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserProviderTest {

	/**
	 * All inserts, queries and deletes go through the registered provider rather than the database
	 * directly, except in the upgrade test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = context.getContentResolver();

	/**
	 * Builds ContentValues from alternating name and value arguments and stores every value as its
	 * String form, so values("visits", 3) puts "3". An odd count of arguments throws
	 * ArrayIndexOutOfBoundsException on reading the last value.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return v;
	}

	/**
	 * Queries the whole table with no selection or sort order and returns the named column of each
	 * row in the order the provider gives. getColumnIndexOrThrow makes a missing column fail with
	 * IllegalArgumentException instead of reading index -1.
	 */
	private List<String> column(Uri uri, String[] projection, String name) {
		Cursor c = cr.query(uri, projection, null, null, null);
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndexOrThrow(name)));
		}
		c.close();
		return list;
	}

	@Test
	public void eachUriReachesItsTable() {
		cr.insert(HISTORY_URI, values("url", "http://h.example.com/", "title", "H", "visits", 3));
		// This history URL is also bookmarked next, so the omnibox check can see a bookmarked URL
		// left out of the history suggestions.
		cr.insert(HISTORY_URI, values("url", "http://b.example.com/", "title", "B old"));
		cr.insert(BOOKMARKS_URI, values("url", "http://b.example.com/", "title", "B"));
		// Inserted through FOLDER_URI with only a title; it later appears both among the bookmarks
		// and as the only folder.
		cr.insert(FOLDER_URI, values("title", "F"));
		cr.insert(SEARCHES_URI, values("search", "q"));
		cr.insert(POPULAR_URI, values("url", "http://p.example.com/", "title", "P"));
		// UrlInfoStore.insertIfAbsent reports success by the row Uri.
		assertTrue(cr.insert(URL_INFO_URI, values("url", "http://u.example.com/",
				"root_domain", "example.com")) != null);

		// Rows come back in insertion order here, so "H" comes before "B old".
		assertEquals(Arrays.asList("H", "B old"), column(HISTORY_URI, HistoryContract.HISTORY_COLUMNS, "title"));
		// The bookmarks URI lists folders too, so the folder made through FOLDER_URI follows the
		// bookmark.
		assertEquals(Arrays.asList("B", "F"), column(BOOKMARKS_URI, BookmarksContract.BOOKMARK_COLUMNS, "title"));
		// The folder URI sees folders only; an insert through it makes a folder.
		assertEquals(Collections.singletonList("F"), column(FOLDER_URI, null, "title"));
		assertEquals(Collections.singletonList("q"), column(SEARCHES_URI, SearchesContract.SEARCHES_COLUMNS, "search"));
		assertEquals(Collections.singletonList("P"), column(POPULAR_URI, PopularContract.POPULAR_COLUMNS, "title"));
		assertEquals(Collections.singletonList("example.com"), column(URL_INFO_URI, UrlInfoContract.URL_INFO_COLUMNS, "root_domain"));
		// Suggestions: the bookmark first, history without the bookmarked URL, under the search
		// suggestion columns.
		assertEquals(Arrays.asList("B", "H"), column(OMNIBOX_URI, null, "suggest_text_1"));
		// suggest_intent_data carries each suggestion's URL, in the same order as the titles
		// above.
		assertEquals(Arrays.asList("http://b.example.com/", "http://h.example.com/"),
				column(OMNIBOX_URI, null, "suggest_intent_data"));

		// A path under the provider root that no contract defines is rejected; fail() breaks the
		// test if the query returns instead of throwing.
		try {
			cr.query(Uri.withAppendedPath(ProviderContract.CONTENT_URI, "frequent"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Watches the provider root with descendants included, so the observer receives the URI each
	 * write used, and checks the whole sequence of notifications.
	 */
	@Test
	public void writesNotifyTheUriTheyWentThrough() {
		final List<Uri> changes = new ArrayList<Uri>();
		// A ContentObserver built with a null Handler calls onChange on the thread that dispatches
		// the change instead of posting it.
		cr.registerContentObserver(ProviderContract.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});
		Uri row = cr.insert(HISTORY_URI, values("url", "http://h.example.com/"));
		// Selects the new row by the id taken from the last segment of the Uri that insert
		// returned.
		assertEquals(1, cr.update(HISTORY_URI, values("title", "H"), "_id = ?",
				new String[] { row.getLastPathSegment() }));
		// A write that touches no row tells no one.
		assertEquals(0, cr.delete(HISTORY_URI, "_id = -1", null));
		// A null selection deletes every history row; the single row inserted above gives a count
		// of 1.
		assertEquals(1, cr.delete(HISTORY_URI, null, null));
		cr.insert(FOLDER_URI, values("title", "F"));
		// Insert, update and the one-row delete each notify HISTORY_URI, and the folder insert
		// notifies FOLDER_URI. Each notification carries the URI the write used, not the row URI
		// or the root.
		assertEquals(Arrays.asList(HISTORY_URI, HISTORY_URI, HISTORY_URI, FOLDER_URI), changes);
	}

	/**
	 * Builds a database file by hand with the version-23 history and bookmarks schemas and one
	 * history row, then lets DatabaseHelper open that file.
	 */
	@Test
	public void version23DatabaseIsUpgraded() {
		// Removes any file left from earlier, so openOrCreateDatabase creates the old schema from
		// scratch instead of finding current tables.
		context.deleteDatabase("browser7Pad.db");
		SQLiteDatabase old = context.openOrCreateDatabase("browser7Pad.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE bookmarks(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
				+ " created INTEGER, folder INTEGER NOT NULL DEFAULT 0, parent INTEGER)");
		old.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, logo TEXT,"
				+ " url TEXT NOT NULL, created INTEGER, visits INTEGER NOT NULL DEFAULT 0,"
				+ " type INTEGER NOT NULL DEFAULT 1)");
		old.execSQL("INSERT INTO history(title, url) VALUES('Kept', 'http://k.example.com/')");
		// The stored version decides the path SQLiteOpenHelper takes on open; stamping 23 makes
		// the helper's open go through the upgrade from that version.
		old.setVersion(23);
		old.close();
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		// Every column in HISTORY_COLUMNS must exist after the upgrade or the query throws; index
		// 1 is the title, so the kept row reads "Kept".
		Cursor c = db.query("history", HistoryContract.HISTORY_COLUMNS, null, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Kept", c.getString(1));
		c.close();
		// Querying bookmarks with BOOKMARK_COLUMNS only checks that every current column is
		// present; the cursor is closed unread.
		db.query("bookmarks", BookmarksContract.BOOKMARK_COLUMNS, null, null, null, null, null).close();
		db.close();
	}
}
