/*
 * Drives one download from start to finish. A test server route serves a 40000-byte body in two
 * parts with a latch between them, and the tab's DownloadListener starts the download. The
 * download centre's list is then polled until its first row shows each expected state. The latch
 * holds the download at 10000 bytes, so the in-progress text, the percent and the pause can be
 * checked before the rest is sent. Releasing it lets the download finish, so the completed row and
 * its open action can be checked.
 */
package com.qihoo.padbrowser.download.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.update.UpdaterHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadActivityTest extends BrowserTestBase {

	@Test
	public void pageDownloadIsListedPausedResumedAndOpened() throws Exception {
		UpdaterHelper.setUpdateDate(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
		// The file comes in two parts; the second waits until the test lets it go.
		CountDownLatch hold = new CountDownLatch(1);
		byte[] body = new byte[40000];
		server.route("/files/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			// The first 10000 bytes are flushed so the client sees partial progress: 10000 of
			// 40000 is the 25% checked below.
			out.write(body, 0, 10000);
			out.flush();
			try {
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			out.write(body, 10000, body.length - 10000);
		});
		BrowserActivity browser = start();
		// A download link in the page: the tab's WebView hands it to its DownloadListener.
		shadowOf(web(browser)).getDownloadListener().onDownloadStart("http://files.example.com/files/report.pdf",
				"Mozilla/5.0", null, "application/pdf", body.length);

		// The main menu's item with id exit is the download centre.
		menuItem(browser, R.id.exit);
		DownloadActivity centre = follow(browser, DownloadActivity.class).get();
		ListView list = (ListView) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);

		DownloadItem row = waitForRow(list, "正在下载");
		assertEquals("report.pdf", row.getDownloadTitle().getText().toString());
		// 10000 and 40000 bytes show as 10.00 kB and 40.00 kB, so the sizes are divided by 1000,
		// not 1024, which would give 9.77.
		assertEquals("正在下载   (10.00 kB / 40.00 kB)", text(row));
		assertEquals("25%", row.getDownloadPersent().getText().toString());

		// The icon toggles the download; the row is awaited in its paused status before the second
		// click resumes it.
		row.getDownloadIcon().performClick();
		row = waitForRow(list, "已暂停");
		row.getDownloadIcon().performClick();
		// The latch is released only after resuming, so the remaining 30000 bytes arrive on the
		// resumed download.
		hold.countDown();
		row = waitForRow(list, "PDF");
		assertEquals("PDF   40.00 kB", text(row));
		assertEquals(R.drawable.ic_download_pdf, shadowOf(row.getDownloadIcon().getDrawable()).getCreatedFromResId());
		assertEquals(centre.getString(R.string.download_open), row.getDownloadBtn().getText().toString());

		row.getDownloadBtn().performClick();
		Intent open = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		// The open intent points at this download's row in the system downloads provider and
		// carries the MIME type given at start.
		assertEquals(Uri.parse("content://downloads/all_downloads/" + row.getDownloadId()), open.getData());
	}

	/** Lets the centre read the downloads again (each second) until the first row's text starts so. */
	private static DownloadItem waitForRow(ListView list, String prefix) throws InterruptedException {
		// Ten-second deadline in real time. Each pass sleeps 10 ms so the download thread can
		// work, then advances the main looper by a second of scheduled time so the centre's
		// periodic refresh runs.
		long end = System.currentTimeMillis() + 10000;
		// An empty list also counts as not ready, so the first row is read only once the adapter
		// has produced a child.
		while (list.getChildCount() == 0 || !text((DownloadItem) list.getChildAt(0)).startsWith(prefix)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return (DownloadItem) list.getChildAt(0);
	}

	/**
	 * Reads a row's status line, the text that the waits and assertions match.
	 */
	private static String text(DownloadItem row) {
		return ((android.widget.TextView) row.findViewById(R.id.download_text)).getText().toString();
	}
}
