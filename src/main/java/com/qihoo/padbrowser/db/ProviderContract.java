/*
 * Holds the provider root URI that every content URI in this package extends.
 */
package com.qihoo.padbrowser.db;

import android.net.Uri;

public class ProviderContract {
    public static final Uri CONTENT_URI =
        Uri.parse("content://com.qihoo.padbrowser.db.provider");
}
