/*
 * Exposes the omnibox suggestions URI under the provider root.
 */
package com.qihoo.padbrowser.db;

import android.net.Uri;

public interface OmniboxContract {
    public static final Uri OMNIBOX_URI =
            Uri.withAppendedPath(ProviderContract.CONTENT_URI, "omnibox_suggestions");
}
