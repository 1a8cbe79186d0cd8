package com.qihoo.padbrowser.stubs;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for what Android's download service does beyond Robolectric's ShadowDownloadManager,
 * which only keeps the enqueued requests with a status, sizes and id set from outside. This
 * shadow (named in robolectric.properties) fetches each request through the platform proxy into
 * its destination file and then sends DOWNLOAD_COMPLETE; its query gives every column the app
 * reads (the shadow has no media_type and no real local_filename or reason); and it serves the
 * service's own rows, content://downloads/my_downloads/<id> with "_data", where "control" 1
 * pauses a running download and 0 fetches a paused one again from the start. remove also
 * deletes the file. Each running download has one worker thread; a paused one's worker stops
 * at its next read.
 */
@Implements(DownloadManager.class)
public class DownloadHost extends ShadowDownloadManager {
	private static final Uri ROWS = Uri.parse("content://downloads/my_downloads");
	private static final String[] COLUMNS = {"_id", "title", "uri", "media_type", "total_size",
			"local_filename", "status", "reason", "bytes_so_far"};
	private static final Map<Long, Thread> WORKERS = new ConcurrentHashMap<Long, Thread>();

	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		long id = super.enqueue(request);
		serveRows();
		start(find(id));
		return id;
	}

	@Implementation
	protected Cursor query(DownloadManager.Query query) {
		Cursor found = super.query(query);
		MatrixCursor rows = new MatrixCursor(COLUMNS);
		while (found.moveToNext()) {
			ShadowRequest r = find(found.getLong(found.getColumnIndexOrThrow("_id")));
			int reason = r.getStatus() == DownloadManager.STATUS_PAUSED ? DownloadManager.PAUSED_UNKNOWN : 0;
			rows.addRow(new Object[] {r.getId(), r.getTitle(), r.getUri(), r.getMimeType(), r.getTotalSize(),
					r.getDestination().getPath(), r.getStatus(), reason, r.getBytesSoFar()});
		}
		found.close();
		return rows;
	}

	@Implementation
	protected int remove(long... ids) {
		for (long id : ids) {
			ShadowRequest r = find(id);
			if (r != null) {
				new File(r.getDestination().getPath()).delete();
			}
		}
		return super.remove(ids);
	}

	private ShadowRequest find(long id) {
		DownloadManager.Request request = getRequest(id);
		return request == null ? null : (ShadowRequest) Shadow.extract(request);
	}

	private static void serveRows() {
		if (ShadowContentResolver.getProvider(ROWS) == null) {
			Robolectric.setupContentProvider(Rows.class, ROWS.getAuthority());
		}
	}

	private static void start(final ShadowRequest r) {
		r.setStatus(DownloadManager.STATUS_RUNNING);
		r.setBytesSoFar(0);
		Thread worker = new Thread(() -> fetch(r));
		WORKERS.put(r.getId(), worker);
		worker.start();
	}

	/** Fetches while this thread is the download's worker; a pause ends that. */
	private static void fetch(ShadowRequest r) {
		int status = DownloadManager.STATUS_FAILED;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
			for (Pair<String, String> header : r.getRequestHeaders()) {
				connection.setRequestProperty(header.first, header.second);
			}
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				r.setTotalSize(connection.getContentLengthLong());
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(r.getDestination().getPath());
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0 && WORKERS.get(r.getId()) == Thread.currentThread()) {
					out.write(buffer, 0, n);
					r.setBytesSoFar(r.getBytesSoFar() + n);
				}
				out.close();
				in.close();
				status = DownloadManager.STATUS_SUCCESSFUL;
			}
		} catch (IOException e) {
			// the download fails
		}
		if (WORKERS.remove(r.getId(), Thread.currentThread())) {
			r.setStatus(status);
			final Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, r.getId())
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(done));
		}
	}

	/** The service's rows by id: "_data", and "control" to pause or resume. */
	public static class Rows extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data"});
			ShadowRequest r = find(uri);
			if (r != null) {
				rows.addRow(new Object[] {r.getId(), r.getDestination().getPath()});
			}
			return rows;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			ShadowRequest r = find(uri);
			Integer control = values.getAsInteger("control");
			if (r == null || control == null) {
				return 0;
			}
			if (control == 1 && WORKERS.remove(r.getId()) != null) {
				r.setStatus(DownloadManager.STATUS_PAUSED);
			} else if (control == 0 && r.getStatus() == DownloadManager.STATUS_PAUSED) {
				start(r);
			}
			return 1;
		}

		private ShadowRequest find(Uri uri) {
			DownloadHost host = Shadow.extract(getContext().getSystemService(DownloadManager.class));
			return host.find(ContentUris.parseId(uri));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}
}
