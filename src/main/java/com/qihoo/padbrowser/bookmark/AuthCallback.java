package com.qihoo.padbrowser.bookmark;

import com.qihoo.padbrowser.items.TitledQuery;

/**
 * Called on the UI thread by AccountRequest: before the request starts, and with its result.
 */
public interface AuthCallback {
	public void onAuthStart();

	/**
	 * The result is never null: level is the code, summary the message, url the user name, tag the
	 * password, and for a login query/title the Q/T cookies and source the qid.
	 */
	public void onAuthResult(TitledQuery result);
}
