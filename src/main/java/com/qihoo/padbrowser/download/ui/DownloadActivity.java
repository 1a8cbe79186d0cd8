/*
 * The activity is its own Runnable: onResume posts it once, each run swaps a fresh cursor into the
 * adapter and reposts itself a second later, and onPause removes the pending run so polling stops
 * while hidden.
 */
package com.qihoo.padbrowser.download.ui;

import android.app.DownloadManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.qihoo.padbrowser.component.BaseActivity;
import com.qihoo.padbrowser.update.UpdaterHelper;

/**
 * The download centre: lists the downloads and reads them again every second while shown.
 * Started with a download id (by DownloadReceiver, for the update package), it verifies it.
 */
public class DownloadActivity extends BaseActivity implements Runnable {
	private final Handler handler = new Handler();
	private DownloadManager manager;
	private DownloadListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		adapter = new DownloadListAdapter(this, manager.query(new DownloadManager.Query()));
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		setContentView(list);
		long id = getIntent().getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// -1 is the default getLongExtra gives when no id was passed, as on a plain notification
		// click, so verification runs only for the update package.
		if (id != -1) {
			UpdaterHelper.scheduleVerifyDownload(this, id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.changeCursor(null);
	}

	public void run() {
		// Each run queries anew, so the list shows progress from a new cursor every second.
		adapter.changeCursor(manager.query(new DownloadManager.Query()));
		handler.postDelayed(this, 1000);
	}
}
