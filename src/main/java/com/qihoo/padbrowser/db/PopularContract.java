/*
 * Defines the popular-sites content URI and the column projection read by PopularSitesManager.
 */
package com.qihoo.padbrowser.db;

import android.net.Uri;

public final class PopularContract {
  public static final Uri POPULAR_URI =
      Uri.withAppendedPath(ProviderContract.CONTENT_URI, "popular");

  public static final String[] POPULAR_COLUMNS = new String[] {
      "_id",
      "title",
      "url",
      "visits",
      "favicon"
  };
}
