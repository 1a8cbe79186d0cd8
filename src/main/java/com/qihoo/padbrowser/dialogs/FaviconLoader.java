package com.qihoo.padbrowser.dialogs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.qihoo.padbrowser.db.HistoryContract;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.env.AppEnv;
import com.qihoo.padbrowser.navigation.UrlInfo;
import com.qihoo.padbrowser.navigation.UrlInfoStore;
import com.qihoo.padbrowser.update.UpdaterHelper;
import com.qihoo.padbrowser.view.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's background worker: one thread runs history writes, favicon fetches and update checks
 * in the order they were asked for. Results go back through the main thread or the caller's
 * Handler.
 */
public class FaviconLoader {
	private static FaviconLoader instance;
	private final Handler worker;
	private final Handler main = new Handler(Looper.getMainLooper());

	private FaviconLoader() {
		HandlerThread thread = new HandlerThread("FaviconLoader");
		thread.start();
		worker = new Handler(thread.getLooper());
	}

	public static synchronized FaviconLoader getInstance() {
		if (instance == null) {
			instance = new FaviconLoader();
		}
		return instance;
	}

	/** HistoryManager.recordVisit, run off the UI thread. */
	public void saveHistory(final ContentResolver cr, final String url, final String title,
			final boolean fromInput) {
		worker.post(() -> HistoryManager.recordVisit(cr, url, title, fromInput));
	}

	/**
	 * Fetches http://host/favicon.ico into the files dir, records it in url_info and as the
	 * history row's logo, then hands it to the NavigationView callback. A failed fetch does nothing.
	 */
	public void loadFavicon(final String url, final int historyId, final Object callback) {
		worker.post(() -> {
			Context ctx = AppEnv.getContext();
			String host = Uri.parse(url).getHost();
			if (host == null) {
				return;
			}
			UrlInfo info = new UrlInfo();
			info.id = historyId;
			info.url = url;
			info.rootDomain = FileHasher.titleFromUrl(url);
			info.logoUrl = "http://" + host + "/favicon.ico";
			File file = new File(ctx.getFilesDir(), "favicon_" + host);
			try {
				byte[] data = fetch(info.logoUrl);
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(data);
				}
				info.logoMd5 = FileHasher.md5(data);
			} catch (IOException e) {
				return;
			}
			info.logoPath = file.getAbsolutePath();
			info.createdTime = System.currentTimeMillis();
			if (!UrlInfoStore.insertIfAbsent(ctx, info)) {
				UrlInfoStore.updateLocalPath(ctx, info);
			}
			ContentValues values = new ContentValues();
			values.put("logo", info.logoPath);
			ctx.getContentResolver().update(HistoryContract.HISTORY_URI, values, "_id=?",
					new String[] { String.valueOf(historyId) });
			main.post(() -> ((NavigationView) callback).setFrequentInfo(info));
		});
	}

	/** Replies to handler with 10002 {Boolean auto, UpdateInfo or null}. */
	public void checkUpdate(final boolean auto, final Handler handler) {
		worker.post(() -> handler.obtainMessage(10002,
				new Object[] { Boolean.valueOf(auto), UpdaterHelper.getServerUpdateInfo() })
				.sendToTarget());
	}

	/** Replies to handler with 10004 {Long downloadId, Boolean passed}. */
	public void verifyDownload(final long downloadId, final Handler handler) {
		worker.post(() -> handler.obtainMessage(10004, new Object[] { Long.valueOf(downloadId),
				Boolean.valueOf(UpdaterHelper.verifyDownloadById(AppEnv.getContext(), downloadId)) })
				.sendToTarget());
	}

	private static byte[] fetch(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// The worker also writes history, so a stalled server must not hold it for long.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
