/*
 * Exercises the bookmark panel opened from the url bar's bookmark button, with an account
 * registered fresh before each test through LoginActivityTest's helpers. Logging in swaps the list
 * from BookmarkCursorAdapter to BookmarkFolderAdapter, and logging out swaps it back. Folders are
 * seeded by writing rows straight into that user's tb_fav table; the test then reopens the panel
 * so it reloads them. Each change made through the UI is checked in FavoriteManager and in the
 * "<user>.pending" flag of the bookmark_session_manager preferences.
 */
package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.activity.AddToFavActivity;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.bookmark.BookmarkSessionManager;
import com.qihoo.padbrowser.bookmark.FavoriteManager;
import com.qihoo.padbrowser.items.CursorRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.qihoo.padbrowser.activity.LoginActivityTest.click;
import static com.qihoo.padbrowser.activity.LoginActivityTest.logIn;
import static com.qihoo.padbrowser.activity.LoginActivityTest.newUser;
import static com.qihoo.padbrowser.activity.LoginActivityTest.register;
import static com.qihoo.padbrowser.activity.LoginActivityTest.text;
import static com.qihoo.padbrowser.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The bookmark panel with an account: the login state it shows, log out, and the favourites'
 * folders (browse, open, delete, add the current page into one).
 */
public class BookmarkPopupTest extends BrowserTestBase {
	private BrowserActivity browser;
	private String user;

	@Before
	public void registerNewUser() {
		browser = start();
		user = newUser();
		register(user, "secret1");
	}

	@Test
	public void loginAndLogoutSwitchThePanel() {
		BookmarkPanelHost panel = openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class);
		ListView list = panel.bookmarkPopup.listView;
		// Before login the panel lists bookmarks through a cursor adapter.
		assertTrue(list.getAdapter() instanceof BookmarkCursorAdapter);
		logIn(browser, panel, user, "secret1");
		// Login finishes asynchronously, so the adapter swap is waited for.
		waitFor(() -> list.getAdapter() instanceof BookmarkFolderAdapter);
		assertEquals("已登录", text(panel, R.id.username));
		// The favourites load that the login started lands before the logout, as a user sees it.
		boolean[] loaded = new boolean[1];
		// SERIAL_EXECUTOR runs tasks in the order they are queued, so once this task has run, the
		// load queued earlier has finished. Idling the main looper then delivers its result.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded[0] = true);
		waitFor(() -> loaded[0]);
		ShadowLooper.idleMainLooper();

		// The account row asks for confirmation, and button1 confirms the logout.
		panel.findViewById(R.id.login_accout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button1).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
		// Logging out removes qid from the "account" preferences.
		assertFalse(browser.getSharedPreferences("account", Context.MODE_PRIVATE).contains("qid"));
		assertEquals("未登录", text(panel, R.id.username));
		assertTrue(list.getAdapter() instanceof BookmarkCursorAdapter);
	}

	@Test
	public void browseOpenAndDeleteFavourites() {
		logIn(browser, openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class), user, "secret1");
		browser.onBackPressed();
		// Folders come from other devices: this app makes none itself.
		BookmarkSessionManager.getInstance().getDatabase(user).execSQL("INSERT INTO tb_fav (id, parent_id, is_folder, "
				+ "title, url) VALUES (1, 0, 1, '新闻', NULL), (2, 1, 0, '头条', 'http://news.example/top'), "
				+ "(3, 0, 0, '地图', 'http://map.example/')");
		BookmarkPanelHost panel = openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class);
		ListView list = panel.bookmarkPopup.listView;
		// The root holds folder 1 and bookmark 3, which makes 2 rows; bookmark 2 sits inside
		// folder 1.
		waitFor(() -> list.getCount() == 2);
		row(list, 0).performClick();
		waitFor(() -> list.getCount() == 1);
		// Inside a folder the list shows its one child, and the header for going back is visible.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.header).getVisibility());
		row(list, 0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://news.example/top", loadedUrl(browser));

		BookmarkPanelHost again = openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class);
		ListView top = again.bookmarkPopup.listView;
		waitFor(() -> top.getCount() == 2);
		// After the manager button each row has a delete control. Row 0 is folder 1, and deleting
		// it also removes its child bookmark.
		again.findViewById(R.id.manager).performClick();
		row(top, 0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> top.getCount() == 1);
		assertEquals("地图", ((CursorRecord) top.getAdapter().getItem(0)).getTitle());
		assertTrue(FavoriteManager.getChildren(browser, 1).isEmpty());
		// The deletion marks this user's favourites as pending.
		assertTrue(syncPrefs().getBoolean(user + ".pending", false));
	}

	@Test
	public void addCurrentPageIntoChosenFolder() {
		logIn(browser, openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class), user, "secret1");
		browser.onBackPressed();
		BookmarkSessionManager.getInstance().getDatabase(user).execSQL(
				"INSERT INTO tb_fav (id, parent_id, is_folder, title) VALUES (7, 0, 1, '新闻'), (8, 7, 1, '国内')");
		browser.loadUrl("http://news.example/a.html");
		BookmarkPanelHost panel = openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class);
		panel.findViewById(R.id.add_current_page).performClick();
		AddToFavActivity add = follow(browser, AddToFavActivity.class).get();
		assertEquals(View.VISIBLE, add.findViewById(R.id.choiceFolder).getVisibility());
		click(add, R.id.folder);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView folders = dialog.findViewById(R.id.list_folder);
		// The chooser starts at the top level, where folder 7 is the only folder.
		assertEquals(1, folders.getCount());
		// The first click opens folder 7; the second opens its only row, folder 8.
		folders.performItemClick(row(folders, 0), 0, 0);
		folders.performItemClick(row(folders, 0), 0, 0);
		// Back from 国内 to 新闻: the title and the folder that OK chooses follow.
		dialog.findViewById(R.id.header).performClick();
		assertEquals("选择文件夹:  新闻", text(dialog.getWindow().getDecorView(), R.id.dialog_title));
		dialog.findViewById(R.id.select_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("新闻", text(add.getWindow().getDecorView(), R.id.folder));
		type(add, R.id.title, "新闻首页");
		click(add, R.id.add_to_fav);
		assertTrue(add.isFinishing());

		// Folder 7 now holds subfolder 8 and the new bookmark, which comes second.
		List<CursorRecord> saved = FavoriteManager.getChildren(browser, 7);
		assertEquals(2, saved.size());
		assertEquals("http://news.example/a.html", saved.get(1).getUrl());
		assertEquals("新闻首页", saved.get(1).getTitle());
		assertTrue(syncPrefs().getBoolean(user + ".pending", false));
	}

	private SharedPreferences syncPrefs() {
		return browser.getSharedPreferences("bookmark_session_manager", Context.MODE_PRIVATE);
	}

	/** The list's row at position, as its adapter builds it. */
	private static View row(ListView list, int position) {
		// The row is built straight from the adapter with no view to reuse, so it does not depend
		// on the list having laid out its children.
		return list.getAdapter().getView(position, null, list);
	}
}
