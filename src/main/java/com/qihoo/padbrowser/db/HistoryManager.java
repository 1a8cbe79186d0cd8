/*
 * Provides static helpers over a ContentResolver for browsing history, the frequent-visit grid,
 * bookmarks and searches. History rows double as frequent-visit entries: visits>0 selects them,
 * type 4 marks preset or kept entries, and cursor indexes follow HistoryContract.HISTORY_COLUMNS.
 * recordVisit finds an existing row through queryUrlMatches, which tries scheme and www variants.
 * If no row matches, it inserts a new one after trimHistory drops the oldest rows. Several methods
 * borrow a ContentValues or StringBuilder from ThreadBuffers and clear it when done.
 */
package com.qihoo.padbrowser.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.component.ThreadBuffers;
import com.qihoo.padbrowser.dialogs.FaviconLoader;
import com.qihoo.padbrowser.dialogs.FileHasher;
import com.qihoo.padbrowser.dialogs.Logger;
import com.qihoo.padbrowser.navigation.UrlInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistoryManager {

  private static final String TAG = HistoryManager.class.getName();

  public static final String[] ID_CREATED_PROJECTION = new String[] {
      "_id", "created" };

  /**
   * Captured once, when the class loads. The three day boundaries below are therefore fixed for
   * the life of the process.
   */
  private static final long NOW_MILLIS = new Date().getTime();

  /**
   * Rounds down to a whole multiple of a day in epoch milliseconds, which is midnight UTC, not
   * local midnight. For example, 2.5 days of millis rounds down to 2 days.
   */
  public static final long TODAY_START = NOW_MILLIS - NOW_MILLIS % DateUtils.DAY_IN_MILLIS;

  public static final long YESTERDAY_START = TODAY_START - DateUtils.DAY_IN_MILLIS;

  public static final long DAY_BEFORE_YESTERDAY_START = YESTERDAY_START - DateUtils.DAY_IN_MILLIS;

  /**
   * Counts history rows with at least one visit, the same set that getFrequentVisits draws from.
   */
  public static final int countFrequentVisits(Context context) {
    Cursor cursor = context.getContentResolver().query(HistoryContract.HISTORY_URI,
        HistoryContract.HISTORY_COLUMNS, "visits>0", null, null);

    int nCount = cursor.getCount();
    cursor.close();

    return nCount;
  }

  private static final Cursor queryUrlMatches(ContentResolver cr, String url) {

    boolean bHttps = false;
    String http = "http://";
    String https = "https://";
    String www = "www.";

    if (url.startsWith(http)) {
      url = url.substring(http.length());
    } else if (url.startsWith(https)) {
      url = url.substring(https.length());
      bHttps = true;
    }

    if (url.startsWith(www)) {
      url = url.substring(www.length());
    }

    StringBuilder selection;
    if (bHttps) {
      selection = new StringBuilder("url = ");
      DatabaseUtils.appendEscapedSQLString(selection, https + url);
      appendOrUrl(selection);
      DatabaseUtils.appendEscapedSQLString(selection, https + www + url);

    } else {
      selection = new StringBuilder("url = ");
      DatabaseUtils.appendEscapedSQLString(selection, url);

      appendOrUrl(selection);
      String wwwurl = www + url;
      DatabaseUtils.appendEscapedSQLString(selection, wwwurl);

      appendOrUrl(selection);
      DatabaseUtils.appendEscapedSQLString(selection, http + url);

      appendOrUrl(selection);
      DatabaseUtils.appendEscapedSQLString(selection, http + wwwurl);
    }

    return cr.query(HistoryContract.HISTORY_URI, HistoryContract.HISTORY_COLUMNS, "("
        + selection.toString() + ")", null, null);
  }

  /**
   * Returns a list of UrlInfo slots for the frequent-visit grid. When amount is zero or more, the
   * list holds exactly amount entries. If 8 or fewer rows have visits, they come newest _id first.
   * Otherwise the query is repeated ordered by visit count and then recency. A row without a logo
   * gets the default image path, and its favicon load is started with the caller's callback. Slots
   * not filled by rows are blank entries with a null url.
   */
  public static final ArrayList getFrequentVisits(Context c, int amount,
      Object callback ) {
    ArrayList visits = null;
    int maxshortcuts = 8;
    Cursor cursor = c.getContentResolver().query(HistoryContract.HISTORY_URI,
        HistoryContract.HISTORY_COLUMNS, "visits>0", null,
        "_id desc");

    if (cursor.getCount() > maxshortcuts) {
      cursor.close();
      cursor = c.getContentResolver().query(HistoryContract.HISTORY_URI,
          HistoryContract.HISTORY_COLUMNS, "visits>0", null,
          "visits desc, created desc");
    }

    visits = new ArrayList(amount);
    UrlInfo ui = null;
    int i = 0;
    int id, status;
    String title, url, logo;
    while (i < amount && cursor.moveToNext()) {
      url = cursor.getString(2);
      ui = new UrlInfo();
      id = cursor.getInt(0);
      title = cursor.getString(1);
      // status carries the row's visit count, column 3.
      status = cursor.getInt(3);
      logo = cursor.getString(6);

      if (logo == null) {
        logo = "assets/images/freqvisit/default.png";
        FaviconLoader.getInstance().loadFavicon(url, id, callback);
      }

      ui.id = id;
      ui.title = title;
      ui.url = url;
      ui.status = status;
      ui.logoPath = logo;
      visits.add(ui);

      i++;
    }

    cursor.close();

    // Pad the list with blank slots up to the requested amount.
    int nBlankCnt = amount - visits.size();
    for (i = 0; i < nBlankCnt; i++) {
      ui = new UrlInfo();
      ui.logoPath = "assets/images/freqvisit/blank.png";
      ui.url = null;
      visits.add(ui);
    }

    return visits;
  }

  /**
   * Resets a history row so that it leaves the frequent-visit set. A type-4 row with zero visits
   * is deleted outright. A type-4 row with visits is demoted to type 1 with visits 0. Any other
   * row keeps its type and gets visits 0. An id with no row changes nothing.
   */
  public static final void removeFrequentVisit(int nId, Context context) {
    ContentResolver cr = context.getContentResolver();

    Cursor cursor = cr.query(HistoryContract.HISTORY_URI, HistoryContract.HISTORY_COLUMNS,
        "_id=?", new String[] { String.valueOf(nId) }, null);
    if (!cursor.moveToNext()) {
      cursor.close();
    } else {
      // Nothing is put into cv before the delete branch returns, so that path leaves the shared
      // buffer empty.
      ContentValues cv = ThreadBuffers.getInstance().getContentValues();
      // Type 4 marks preset frequent-visit entries; 1 is the default history type.
      if (cursor.getInt(7) == 4) {
        if (cursor.getInt(3) == 0)
        {
          cr.delete(HistoryContract.HISTORY_URI, "_id=?",
              new String[] { String.valueOf(nId) });
          cursor.close();
          return;
        }

        String val = "0";
        cv.put("type", Integer.valueOf(1));
        cv.put("visits", val);
      } else {
        String val = "0";
        cv.put("visits", val);
      }
      cursor.close();

      context.getContentResolver().update(HistoryContract.HISTORY_URI, cv,
          "_id=?", new String[] { String.valueOf(nId) });
      cv.clear();
    }
  }


  /**
   * Deletes up to 5 of the oldest rows by created, but only when history holds 250 or more rows.
   * For example, 252 rows drop to 247. An IllegalStateException from the cursor is printed and
   * swallowed.
   */
  public static final void trimHistory(ContentResolver cr) {
    Cursor cursor = null;
    try {
      cursor = cr.query(HistoryContract.HISTORY_URI, ID_CREATED_PROJECTION, null, null,
          "created");
      if (cursor.moveToFirst() && cursor.getCount() >= 250) {
        int max = 5;
        for (int i = 0; i < max; i++) {
          cr.delete(HistoryContract.HISTORY_URI, "_id = "
              + cursor.getInt(0), null);
          if (!cursor.moveToNext()) {
            break;
          }
        }
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Updates the first row that queryUrlMatches finds, or inserts a new row. The stored url is the
   * one passed in, not a normalised form. On a real visit, visits is incremented only if the
   * stored created time falls on the same local day as now; otherwise visits keeps its value. A
   * real visit also turns type 4 into type 1. A non-empty title replaces the old one, and created
   * is always refreshed.
   */
  public static final void recordVisit(ContentResolver cr, String url, String title,
      boolean realVisit) {
    long created = System.currentTimeMillis();

    ContentValues values = ThreadBuffers.getInstance().getContentValues();
    Cursor cursor = queryUrlMatches(cr, url);
    if ((cursor != null) && cursor.moveToFirst()) {
      if (realVisit) {
        if (isSameDay(created, cursor.getLong(4))) {
          int visits = cursor.getInt(3);
          values.put("visits", Integer.valueOf(visits + 1));
        }

        if (cursor.getInt(7) == 4) {
          values.put("type", Integer.valueOf(1));
        }
      }

      if (!TextUtils.isEmpty(title)) {
        values.put("title", title);
      }
      values.put("created", created);
      cr.update(HistoryContract.HISTORY_URI, values, "_id = ?",
          new String[] { cursor.getString(0) });
    } else {
      // Trimming happens only on the insert path, so the table grows by at most one row per call.
      trimHistory(cr);
      values.put("url", url);
      if (!TextUtils.isEmpty(title)) {
        values.put("title", title);
      } else {
        // With no title given, the title is derived from the url by FileHasher.titleFromUrl.
        values.put("title", FileHasher.titleFromUrl(url));
      }
      if (realVisit) {
        values.put("visits", "1");
      } else {
        values.put("visits", "0");
      }
      values.put("created", created);
      cr.insert(HistoryContract.HISTORY_URI, values);
    }
    if (cursor != null) {
      cursor.close();
    }
    values.clear();
  }

  /**
   * Keeps the nTotalCnt history rows with the most visits, then the most recent, and deletes every
   * other history row, including rows with zero visits. Every surviving row is then set to type 4.
   * For example, with nTotalCnt 2 and top ids 7 and 3, the delete selection is "_id not in (7,3)".
   * If no row has visits, the whole history table is deleted.
   */
  public static final void trimFrequentVisits(Context context, int nTotalCnt) {

    ContentResolver cr = context.getContentResolver();

    Cursor cursor = cr.query(HistoryContract.HISTORY_URI, HistoryContract.HISTORY_COLUMNS,
        "visits>0", null, "visits desc, created desc");

    StringBuilder query = ThreadBuffers.getInstance().getStringBuilder();

    if (cursor.getCount() == 0) {
      Logger.logDebug(TAG, "No frequent visit data to keep.");
      cursor.close();
      cr.delete(HistoryContract.HISTORY_URI, null, null);
    } else {
      Logger.logDebug(TAG, "There are " + cursor.getCount() + " frequent visit entries.");
      query.append("_id").append(" not in (");
      for (int i = 0; i < nTotalCnt && cursor.moveToNext(); i++) {
        query.append(cursor.getString(0));
        query.append(',');
      }

      cursor.close();
      // The trailing comma exists only when at least one id was appended.
      if (query.charAt(query.length() - 1) == ',') {
        query.deleteCharAt(query.length() - 1);
      }
      query.append(')');
      cr.delete(HistoryContract.HISTORY_URI, query.toString(), null);
      query.delete(0, query.length());
      ContentValues values = ThreadBuffers.getInstance().getContentValues();
      values.put("type", 4);
      // A null selection applies type 4 to every row left after the delete.
      cr.update(HistoryContract.HISTORY_URI, values, null, null);
      values.clear();
    }
  }

  /**
   * Inserts a bookmark only when no row has exactly this url string. folder and parent are left to
   * the table defaults. If the url already exists, a long toast is shown instead.
   */
  public static final void addBookmark(Context con, String title, String url) {
    if (!isBookmarked(url, con)) {
      ContentValues values = new ContentValues();
      values.put("title", title);
      values.put("url", url);

      values.put("created", System.currentTimeMillis());

      con.getContentResolver().insert(BookmarksContract.BOOKMARKS_URI, values);
    } else {
      Toast.makeText(con, "书签已存在", Toast.LENGTH_LONG).show();
    }

  }

  private static final void appendOrUrl(StringBuilder sb) {
    final String OR_URL_EQUALS = " OR url = ";
    sb.append(OR_URL_EQUALS);
  }


  /**
   * Compares era, year and day of year in the default Calendar time zone. The comparison ignores
   * the time of day.
   */
  private static final boolean isSameDay(long date1, long date2) {
    Calendar c1 = Calendar.getInstance();
    c1.setTimeInMillis(date1);

    Calendar c2 = Calendar.getInstance();
    c2.setTimeInMillis(date2);

    if (c1.get(Calendar.ERA) == c2.get(Calendar.ERA)
        && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
        && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
      return true;
    }
    return false;
  }

  public static boolean isBookmarked(String url, Context context) {
    ContentResolver resolver = context.getContentResolver();
    String[] projection = new String[] { "_id" };
    String selection = "url=?";
    String[] selectionArgs = new String[] { url };

    Cursor cursor = resolver.query(BookmarksContract.BOOKMARKS_URI, projection, selection,
        selectionArgs, null);

    int nResultCount = cursor.getCount();
    cursor.close();
    return nResultCount > 0;
  }

  /**
   * Seeds history from the preset array only when the history table has no rows at all. Each entry
   * becomes a type-4 row with one visit, and all entries share one created timestamp.
   */
  public static final void addPresetFrequentVisits(Context con) {
    ContentResolver cr = con.getContentResolver();
    Cursor cursor = cr.query(HistoryContract.HISTORY_URI, HistoryContract.HISTORY_COLUMNS, null,
        null, null);
    if (cursor.getCount() > 0) {
      cursor.close();
      return;
    }
    cursor.close();

    // Each preset entry is "title@logo@url".
    String[] defaultList = con.getResources().getStringArray(R.array.frequent_visit_preset);
    String[] temp;
    ContentValues values = ThreadBuffers.getInstance().getContentValues();

    String created = Long.toString(System.currentTimeMillis());
    String type = String.valueOf(4);
    for (String s : defaultList) {
      temp = s.split("@");
      values.put("created", created);
      values.put("type", type);
      values.put("logo", temp[1]);
      values.put("title", temp[0]);
      values.put("url", temp[2]);
      values.put("visits", "1");
      cr.insert(HistoryContract.HISTORY_URI, values);
      values.clear();
    }

  }

  /**
   * The int id is concatenated into the selection. deleteHistoryEntry does the same.
   */
  public static final void deleteBookmark(Context context, int nId) {
    ContentResolver resolver = context.getContentResolver();
    resolver.delete(BookmarksContract.BOOKMARKS_URI, "_id=" + nId, null);
  }

  public static Cursor getBookmarkCursor(Context context) {
    return context.getContentResolver().query(BookmarksContract.BOOKMARKS_URI,
        BookmarksContract.BOOKMARK_COLUMNS, null, null, "created DESC");
  }

  public static final void deleteHistoryEntry(Context context, int nId) {
    context.getContentResolver().delete(HistoryContract.HISTORY_URI,
        "_id=" + nId, null);
  }

  /**
   * A null selection removes every saved search.
   */
  public static final void clearSearches(Context context) {
    context.getContentResolver().delete(SearchesContract.SEARCHES_URI, null, null);
  }
}
