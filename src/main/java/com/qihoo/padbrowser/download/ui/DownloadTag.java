/*
 * Snapshot of one row's download id and status, attached to its icon.
 */
package com.qihoo.padbrowser.download.ui;

class DownloadTag {
	long downloadId;
	final DownloadListAdapter owner;
	int status;

	DownloadTag(DownloadListAdapter adapter) {
		this.owner = adapter;
	}
}
