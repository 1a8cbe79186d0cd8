package com.qihoo.padbrowser.bookmark;

import android.os.AsyncTask;

import com.qihoo.padbrowser.items.TitledQuery;

/**
 * A request to the account server, run off the UI thread: type 1 logs in, type 2 registers. The
 * arguments are the user name and the password, then for a login the typed captcha code and the
 * label of its image.
 */
public class AccountRequest extends AsyncTask<Void, Void, TitledQuery> {
	private final int type;
	private final String[] args;
	private AuthCallback callback;

	public AccountRequest(int type, String... args) {
		this.type = type;
		this.args = args;
	}

	/** Set it before execute(). */
	public void setAuthCallback(AuthCallback cb) {
		this.callback = cb;
	}

	@Override
	protected void onPreExecute() {
		callback.onAuthStart();
	}

	@Override
	protected TitledQuery doInBackground(Void... params) {
		return AccountManager.getInstance().request(type, args);
	}

	@Override
	protected void onPostExecute(TitledQuery result) {
		callback.onAuthResult(result);
	}
}
