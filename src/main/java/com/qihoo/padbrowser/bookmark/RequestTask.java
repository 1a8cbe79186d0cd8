/*
 * Runs an AsyncRequest off the UI thread: onPreExecute signals start, doInBackground picks a
 * BookmarkSessionManager call by request type, and onPostExecute passes the Integer result to the
 * request's callback.
 */
package com.qihoo.padbrowser.bookmark;

import android.os.AsyncTask;

public class RequestTask extends AsyncTask<Void, Void, Integer> {

	private AsyncRequest request;

	public RequestTask(AsyncRequest request) {
		this.request = request;
	}

	protected Integer runRequest(Void... params) {

		Integer ret = null;
		// Type 1 syncs and type 2 uploads, each reading args[0..2], so the request needs three
		// strings; any other type leaves ret null.
		switch (request.getType()) {
		case 1:
			String args[] = request.getArgs();
			ret = BookmarkSessionManager.getInstance().syncDb(args[0], args[1],
					args[2]);
			break;

		case 2:
			args = request.getArgs();
			ret = BookmarkSessionManager.getInstance().uploadDb(args[0],
					args[1], args[2]);
			break;
		}

		return ret;
	}

	protected void deliverResult(Integer arg) {
		request.notifyResult(arg.intValue());
		super.onPostExecute(arg);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return runRequest(params);
	}
	

	@Override
	protected void onPostExecute(Integer result) {
		deliverResult(result);
	}

	@Override
	protected void onPreExecute() {
		request.notifyStart();
		super.onPreExecute();
	}
	
}
