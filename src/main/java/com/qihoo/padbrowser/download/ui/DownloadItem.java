/*
 * A row view that finds its children in onFinishInflate and hands them out through getters, so
 * whoever binds the row fills them in; the getters return null until inflation finishes.
 * setDownloadInfo keeps the row's download id and status, and a click looks that id up in the
 * download service's rows and passes the row to DownloadReceiver.openDownload.
 */
package com.qihoo.padbrowser.download.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.download.DownloadReceiver;
import com.qihoo.padbrowser.download.DownloadsContract;

/**
 * One row of the download list (root of download_list_item). Its button opens or installs the
 * finished download.
 */
public class DownloadItem extends LinearLayout implements View.OnClickListener {
	private long downloadId;
	private int status;
	private ImageView icon;
	private TextView title;
	private ProgressBar progress;
	private TextView percent;
	private Button button;
	private TextView text;

	public DownloadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (ImageView) findViewById(R.id.download_icon);
		title = (TextView) findViewById(R.id.download_title);
		progress = (ProgressBar) findViewById(R.id.download_progress);
		percent = (TextView) findViewById(R.id.download_percent);
		button = (Button) findViewById(R.id.download_btn);
		text = (TextView) findViewById(R.id.download_text);
		// The button's listener is this view, so onClick uses the downloadId last given to
		// setDownloadInfo, which must be set before the first click.
		button.setOnClickListener(this);
	}

	public void setDownloadInfo(long id, int position, String localFilename, String mediaType, int status) {
		this.downloadId = id;
		this.status = status;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public int getStatus() {
		return status;
	}

	public ImageView getDownloadIcon() {
		return icon;
	}

	public TextView getDownloadTitle() {
		return title;
	}

	public ProgressBar getProgressBar() {
		return progress;
	}

	public TextView getDownloadPersent() {
		return percent;
	}

	public Button getDownloadBtn() {
		return button;
	}

	public void setDownloadText(String value) {
		text.setText(value);
	}

	public void setProgress(int current, int total) {
		// Max goes first because setProgress clamps to the current max: with an old max of 10, 50
		// of 200 would otherwise be cut to 10.
		progress.setMax(total);
		progress.setProgress(current);
	}

	@Override
	public void onClick(View view) {
		Cursor cursor = getContext().getContentResolver().query(
				ContentUris.withAppendedId(DownloadsContract.CONTENT_URI, downloadId), null, null, null, null);
		// A null cursor, or an id with no row such as a removed download, opens nothing; the
		// cursor is closed either way.
		if (cursor != null && cursor.moveToFirst()) {
			DownloadReceiver.openDownload(getContext(), cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
