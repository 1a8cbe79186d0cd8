/*
 * Defines the history content URI and the column projection whose positions HistoryManager reads
 * by index.
 */
package com.qihoo.padbrowser.db;

import android.net.Uri;

public final class HistoryContract {

    public static final Uri HISTORY_URI =
            Uri.withAppendedPath(ProviderContract.CONTENT_URI, "history");

    /**
     * HistoryManager reads these by position: visits is 3, created is 4, logo is 6 and type is 7.
     */
    public static final String[] HISTORY_COLUMNS = new String[] {
        "_id",
        "title",
        "url",
        "visits",
        "created",
        "favicon",
        "logo",
        "type"
    	};

}
