/*
 * Defines the bookmarks content URI, its folder sub-URI, and the column projection used to read
 * bookmark rows.
 */
package com.qihoo.padbrowser.db;

import android.net.Uri;

public final class BookmarksContract {

  public static final Uri BOOKMARKS_URI =
      Uri.withAppendedPath(ProviderContract.CONTENT_URI, "bookmarks");

  /**
   * Built on BOOKMARKS_URI, so its path is the bookmarks path plus a folder segment.
   */
  public static final Uri FOLDER_URI =
      Uri.withAppendedPath(BookmarksContract.BOOKMARKS_URI, "folder");

  public static final String[] BOOKMARK_COLUMNS = new String[] {
      "_id",

      "title",

      "url",

      "folder",

      "parent",

      "created",

      "favicon" };
}
