package com.qihoo.padbrowser.bookmark;

/**
 * Hears AccountManager's login state, on the UI thread.
 */
public interface LoginStateListener {
	/** A login has finished, with the account's favourites downloaded. */
	public void onLogin();

	public void onLogout();

	/** Told to a listener that registers while a saved login is in force. */
	public void onLoginChecked();
}
