/*
 * Reads and seeds the popular table through the content provider. queryPopularSites turns url
 * substring matches into HistoryEntry items. The preset array is split into title and url and
 * inserted row by row.
 */
package com.qihoo.padbrowser.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.items.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class PopularSitesManager {
  /**
   * Wraps the input in % signs for a substring LIKE. For example, "abc" becomes "%abc%". The value
   * is a bound argument, yet any % or _ typed by the user still acts as a wildcard. Only title
   * (column 1) and url (column 2) are read. Each entry is built with the fixed values 3 and 0L.
   */
  public static final List queryPopularSites(Context context, CharSequence input) {
    String selection = "url LIKE ?";
    String[] selectionArgs = new String[] { "%" + input + "%" };
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr.query(PopularContract.POPULAR_URI,
        PopularContract.POPULAR_COLUMNS,
        selection, selectionArgs, null);
    List result = new ArrayList();
    String title = null;
    String url = null;
    while (cursor.moveToNext()) {
      title = cursor.getString(1);
      url = cursor.getString(2);
      
      HistoryEntry historyEntryBean = new HistoryEntry(title, url, 3, 0L);
      result.add(historyEntryBean);
    }

    cursor.close();
    return result;
  }

  /**
   * Inserts one row per preset entry with no duplicate check. The popular table has no unique
   * constraint on url, so repeated calls add repeated rows.
   */
  public static final void addPresetPopularSites(Context context) {
    String[] defaultPopularSites = context.getResources().getStringArray(R.array.popular);
    String[] temp;

    // Each preset entry is "title@url".
    for (String s : defaultPopularSites) {
      temp = s.split("@");
      insertPopularSite(context, temp[0], temp[1]);
    }
  }

  /**
   * visits is not set here, so the table default of 0 applies.
   */
  public static final void insertPopularSite(Context context, String title, String url) {
    ContentValues values = new ContentValues();

    values.put("title", title);

    values.put("url", url);

    context.getContentResolver().insert(PopularContract.POPULAR_URI, values);
  }
}
