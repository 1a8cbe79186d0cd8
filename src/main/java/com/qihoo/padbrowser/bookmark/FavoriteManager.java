package com.qihoo.padbrowser.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qihoo.padbrowser.items.CursorRecord;
import com.qihoo.padbrowser.items.TitledQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account's favourites: table tb_fav of its synced database. Folder 0 is the top
 * level; a record's order is is_folder and its group id is parent_id. Each change is uploaded
 * a while later.
 */
public class FavoriteManager {

	private static SQLiteDatabase getDatabase() {
		return BookmarkSessionManager.getInstance().getDatabase(AccountManager.getInstance().getUserInfo().getUrl());
	}

	/** Rows in the column order CursorRecord.fromGroupCursor reads. */
	private static List<CursorRecord> query(String where, int id) {
		List<CursorRecord> records = new ArrayList<CursorRecord>();
		Cursor cursor = getDatabase().rawQuery("SELECT id, parent_id, is_folder, title, url FROM tb_fav WHERE "
				+ where + " ORDER BY pos, id", new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			records.add(CursorRecord.fromGroupCursor(cursor));
		}
		cursor.close();
		return records;
	}

	private static void scheduleUpload() {
		TitledQuery user = AccountManager.getInstance().getUserInfo();
		BookmarkSessionManager.getInstance().scheduleUpload(user.getUrl(), user.describe(), user.getSource());
	}

	/** Opens the account's database. Blocks: call it off the UI thread. */
	public static void loadFavorites(Context context) {
		getDatabase();
	}

	/** Folders and links in the folder. */
	public static List<CursorRecord> getChildren(Context context, int folderId) {
		return query("parent_id = ?", folderId);
	}

	/** The folders in the folder, in a list the caller may change. */
	public static List<CursorRecord> getFolderItems(Context context, int parentId) {
		return query("is_folder = 1 AND parent_id = ?", parentId);
	}

	/** The record, or null (always when logged out). */
	public static CursorRecord getFavoriteById(int id, Context context) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			return null;
		}
		List<CursorRecord> records = query("id = ?", id);
		return records.isEmpty() ? null : records.get(0);
	}

	public static void addFavorite(Context context, String title, String url, int folderId) {
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("parent_id", folderId);
		values.put("is_folder", 0);
		values.put("title", title);
		values.put("url", url);
		values.put("create_time", now);
		values.put("last_modify_time", now);
		getDatabase().insert("tb_fav", null, values);
		scheduleUpload();
	}

	/** Deletes the record and, for a folder, what it holds. */
	public static boolean deleteFavorite(Context context, int id) {
		for (CursorRecord child : getChildren(context, id)) {
			deleteFavorite(context, child.getId());
		}
		boolean deleted = getDatabase().delete("tb_fav", "id = ?", new String[] { String.valueOf(id) }) > 0;
		if (deleted) {
			scheduleUpload();
		}
		return deleted;
	}
}
