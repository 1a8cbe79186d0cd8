/*
 * Defines the saved-searches content URI and its three-column projection.
 */
package com.qihoo.padbrowser.db;

import android.net.Uri;

public final class SearchesContract {

    public static final Uri SEARCHES_URI =
        Uri.withAppendedPath(ProviderContract.CONTENT_URI, "searches");

    public static final String[] SEARCHES_COLUMNS = new String[] {
        "_id", "search", "date"
    	};
}
