/*
 * Tests the account favourites sync with a newly registered, logged-in user in each test. The sums
 * preferences hold, per user, the server md5, the local md5 and a pending flag; the tests read
 * them to see when an upload happened and whether a download replaced the local copy. One test
 * follows a change through the delayed upload and a download on a fresh device. One calls syncDb
 * and uploadDb directly for their result codes. One routes the download endpoint to crafted
 * replies to test header parsing.
 */
package com.qihoo.padbrowser.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.FileHasher;
import com.qihoo.padbrowser.items.CursorRecord;
import com.qihoo.padbrowser.items.TitledQuery;
import com.qihoo.padbrowser.stubs.StubServer;
import com.qihoo.padbrowser.stubs.SyncService;
import com.qihoo.padbrowser.view.BookmarkPanelHost;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;

import static com.qihoo.padbrowser.activity.LoginActivityTest.logIn;
import static com.qihoo.padbrowser.activity.LoginActivityTest.newUser;
import static com.qihoo.padbrowser.activity.LoginActivityTest.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account's favourites database against the stub sync server: downloaded on login, uploaded
 * a minute after a change, and the result codes and md5 sums that keep the two copies apart.
 */
public class BookmarkSessionManagerTest extends BrowserTestBase {
	private BrowserActivity browser;
	private String user;

	@Before
	public void logInNewUser() {
		browser = start();
		user = newUser();
		register(user, "secret1");
		logIn(browser, openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class), user, "secret1");
		browser.onBackPressed();
	}

	@Test
	public void changeIsUploadedAndDownloadedOnAnotherDevice() throws Exception {
		SharedPreferences sums = sums();
		// The server md5 right after login, before any change is made.
		String empty = sums.getString(user + ".md5", null);
		FavoriteManager.addFavorite(browser, "地图", "http://map.example/", 0);
		// A change marks the user pending at once but uploads nothing yet.
		assertTrue(sums.getBoolean(user + ".pending", false));
		// 59 seconds of idling leave the server md5 unchanged. The 60th second triggers the
		// upload, after which pending clears and both sums equal the new md5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(empty, sums.getString(user + ".md5", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> !sums.getBoolean(user + ".pending", true));
		String uploaded = sums.getString(user + ".md5", null);
		assertNotEquals(empty, uploaded);
		assertEquals(uploaded, sums.getString(user + ".md5.local", null));

		// Another device: no local copy, no sums, not logged in.
		resetSingletons();
		// Deleting the database file, the sums and the account preferences makes the next start
		// behave as a device that never logged in.
		assertTrue(new File(browser.getDir("bookmark", Context.MODE_PRIVATE), "demo_online_bookmark." + FileHasher.md5(user) + ".db").delete());
		sums.edit().clear().commit();
		browser.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit();
		BrowserActivity other = start();
		BookmarkPanelHost panel = openPopup(other, R.id.url_bookmark, BookmarkPanelHost.class);
		logIn(other, panel, user, "secret1");
		ListView list = panel.findViewById(R.id.list);
		// Logging in downloads the server copy. The list fills only once that background work is
		// done, and then holds the one uploaded favourite.
		waitFor(() -> list.getCount() == 1);
		assertEquals("地图", ((CursorRecord) list.getAdapter().getItem(0)).getTitle());
		assertEquals(uploaded, sums.getString(user + ".md5", null));
		assertEquals(uploaded, sums.getString(user + ".md5.local", null));
	}

	@Test
	public void resultCodesKeepTheSums() {
		BookmarkSessionManager sessions = BookmarkSessionManager.getInstance();
		TitledQuery me = AccountManager.getInstance().getUserInfo();
		String t = me.describe(), qid = me.getSource();
		SharedPreferences sums = sums();
		String first = sums.getString(user + ".md5", null);
		assertEquals(first, sums.getString(user + ".md5.local", null));
		assertFalse(sums.getBoolean(user + ".pending", true));
		// These are the codes for a user whose local and server sums match and who has nothing
		// pending.
		assertEquals(2, sessions.syncDb(user, t, qid));
		assertEquals(3, sessions.uploadDb(user, t, qid));

		FavoriteManager.addFavorite(browser, "地图", "http://map.example/", 0);
		assertEquals(2, sessions.syncDb(user, t, qid));
		// A malformed token string makes upload return -2. The server md5 stays as it was, and the
		// change stays pending and present locally.
		assertEquals(-2, sessions.uploadDb(user, "Q=1\nT=2", qid));
		assertEquals(first, sums.getString(user + ".md5", null));
		assertTrue(sums.getBoolean(user + ".pending", false));
		assertEquals(1, FavoriteManager.getChildren(browser, 0).size());

		// A local change with no upload pending is dropped for the server's copy.
		sessions.setPending(user, false);
		// The first sync sets the md5 to nomd5. The second returns 0, puts both sums back to the
		// first md5 and removes the local favourite.
		sessions.syncDb(user, t, qid);
		assertEquals("nomd5", sums.getString(user + ".md5", null));
		assertEquals(0, sessions.syncDb(user, t, qid));
		assertEquals(first, sums.getString(user + ".md5", null));
		assertEquals(first, sums.getString(user + ".md5.local", null));
		assertTrue(FavoriteManager.getChildren(browser, 0).isEmpty());
	}

	@Test
	public void headerNeedsCrLfAndNamesTheResult() {
		// Three canned replies, in order: result 4 with CRLF line endings, result 9 with CRLF, and
		// result 0 with LF-only endings.
		Iterator<String> replies = Arrays.asList("result=4\r\n\r\n", "result=9\r\n\r\n",
				"result=0\nserver_md5=0123456789abcdef0123456789abcdef\n\n").iterator();
		server.route("/download.php", exchange -> {
			StubServer.readBody(exchange);
			StubServer.reply(exchange, 200, replies.next().getBytes("UTF-8"));
		});
		try {
			BookmarkSessionManager sessions = BookmarkSessionManager.getInstance();
			String md5 = sums().getString(user + ".md5", null);
			// Code 4 is returned as it is, 9 gives -100 and the LF-only header gives -101. None of
			// these calls changes the stored md5.
			assertEquals(4, sessions.syncDb(user, "t", "1"));
			assertEquals(-100, sessions.syncDb(user, "t", "1"));
			assertEquals(-101, sessions.syncDb(user, "t", "1"));
			assertEquals(md5, sums().getString(user + ".md5", null));
		} finally {
			// Puts the normal sync service back on both routes so that the rest of the test run
			// sees it.
			SyncService sync = new SyncService();
			server.route("/download.php", sync);
			server.route("/upload.php", sync);
		}
	}

	/**
	 * Holds the keys user.md5, user.md5.local and user.pending for each user.
	 */
	private SharedPreferences sums() {
		return browser.getSharedPreferences("bookmark_session_manager", Context.MODE_PRIVATE);
	}
}
