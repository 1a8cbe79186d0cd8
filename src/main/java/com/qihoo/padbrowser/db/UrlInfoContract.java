/*
 * Defines the url_info content URI and a projection matching that table's eight columns in schema
 * order.
 */
package com.qihoo.padbrowser.db;

import android.net.Uri;

public final class UrlInfoContract {

    public static final Uri URL_INFO_URI =
            Uri.withAppendedPath(ProviderContract.CONTENT_URI, "url_info");

    public static final String[] URL_INFO_COLUMNS = new String[] {
        "_id",
        "root_domain",
        "url",
        "title",
        "logourl",
        "logomd5",
        "created_time",
        "local_path",
    	};
}
