package com.qihoo.padbrowser.task;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.padbrowser.R;

/**
 * Loads a tab's page icon off the UI thread (the resources keep it cached) and hands its drawable
 * id to onFaviconReady on the UI thread.
 */
public abstract class IconTask extends AsyncTask<Void, Void, Integer> {

	private final Context context;

	public IconTask(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		context.getResources().getDrawable(R.drawable.page_icon);
		return R.drawable.page_icon;
	}

	@Override
	protected void onPostExecute(Integer resId) {
		onFaviconReady(resId);
	}

	protected abstract void onFaviconReady(Integer resId);
}
