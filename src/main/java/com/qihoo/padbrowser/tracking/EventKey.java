/*
 * Turns an int tracking code into its decimal string key; while the static memoEnabled flag is
 * true, each construction records its memo in a shared static map and throws on a repeated key or
 * an empty memo.
 */
package com.qihoo.padbrowser.tracking;

import android.text.TextUtils;

import java.util.HashMap;

public class EventKey {
    private static final HashMap memoMap = new HashMap();
    // When enabled, the constructor checks keys for duplicates and empty memos
    private static boolean memoEnabled = false;
    private String key = "";

    public EventKey(int k, String memo) {
        this.key = Integer.toString(k);
        if(memoEnabled) {
            if(memoMap.containsKey(this.key)) {
                throw new RuntimeException("UXKeySet found duplicate at key:" + this.key);
            }
            memoMap.put(this.key, memo);
            // The memo is already in memoMap when this check throws.
            if(TextUtils.isEmpty(memo)) {
                throw new RuntimeException("UXKey found empty memo at key:" + this.key);
            }
        }
    }

    public String getKey() {
        return this.key;
    }
}
