package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.activity.AddToFavActivity;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.bookmark.BookmarkSessionManager;
import com.qihoo.padbrowser.bookmark.FavoriteManager;
import com.qihoo.padbrowser.items.CursorRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.qihoo.padbrowser.activity.LoginActivityTest.click;
import static com.qihoo.padbrowser.activity.LoginActivityTest.logIn;
import static com.qihoo.padbrowser.activity.LoginActivityTest.newUser;
import static com.qihoo.padbrowser.activity.LoginActivityTest.openBookmarks;
import static com.qihoo.padbrowser.activity.LoginActivityTest.register;
import static com.qihoo.padbrowser.activity.LoginActivityTest.resetAccount;
import static com.qihoo.padbrowser.activity.LoginActivityTest.text;
import static com.qihoo.padbrowser.activity.LoginActivityTest.type;
import static com.qihoo.padbrowser.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookmark panel with an account: the login state it shows, log out, and the favourites'
 * folders (browse, open, delete, add the current page into one).
 */
public class BookmarkPopupTest extends BrowserTestBase {
	private BrowserActivity browser;
	private String user;

	@Before
	public void logInNewUser() throws Exception {
		resetAccount();
		browser = start();
		user = newUser();
		register(user, "secret1");
	}

	@After
	public void forgetAccount() throws Exception {
		resetAccount();
	}

	@Test
	public void loginAndLogoutSwitchThePanel() {
		BookmarkPanelHost panel = openBookmarks(browser);
		ListView list = panel.bookmarkPopup.listView;
		assertTrue(list.getAdapter() instanceof BookmarkCursorAdapter);
		logIn(browser, panel, user, "secret1");
		waitFor(() -> list.getAdapter() instanceof BookmarkFolderAdapter);
		assertEquals("已登录", text(panel, R.id.username));

		panel.findViewById(R.id.login_accout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button1).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
		assertFalse(browser.getSharedPreferences("account", 0).contains("qid"));
		assertEquals("未登录", text(panel, R.id.username));
		assertTrue(list.getAdapter() instanceof BookmarkCursorAdapter);
	}

	@Test
	public void browseOpenAndDeleteFavourites() {
		logIn(browser, openBookmarks(browser), user, "secret1");
		browser.onBackPressed();
		// Folders come from other devices: this app makes none itself.
		BookmarkSessionManager.getInstance().getDatabase(user).execSQL("INSERT INTO tb_fav (id, parent_id, is_folder, "
				+ "title, url) VALUES (1, 0, 1, '新闻', NULL), (2, 1, 0, '头条', 'http://news.example/top'), "
				+ "(3, 0, 0, '地图', 'http://map.example/')");
		BookmarkPanelHost panel = openBookmarks(browser);
		ListView list = panel.bookmarkPopup.listView;
		waitFor(() -> list.getCount() == 2);
		row(list, 0).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.header).getVisibility());
		row(list, 0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://news.example/top", shadowOf((WebView) browser.getActiveTab()).getLastLoadedUrl());

		BookmarkPanelHost again = openBookmarks(browser);
		ListView top = again.bookmarkPopup.listView;
		waitFor(() -> top.getCount() == 2);
		again.findViewById(R.id.manager).performClick();
		row(top, 0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> top.getCount() == 1);
		assertEquals("地图", ((CursorRecord) top.getAdapter().getItem(0)).getTitle());
		assertTrue(FavoriteManager.getChildren(browser, 1).isEmpty());
		assertTrue(syncPrefs().getBoolean(user + ".pending", false));
	}

	@Test
	public void addCurrentPageIntoChosenFolder() {
		logIn(browser, openBookmarks(browser), user, "secret1");
		browser.onBackPressed();
		BookmarkSessionManager.getInstance().getDatabase(user).execSQL(
				"INSERT INTO tb_fav (id, parent_id, is_folder, title) VALUES (7, 0, 1, '新闻')");
		browser.loadUrl("http://news.example/a.html");
		BookmarkPanelHost panel = openBookmarks(browser);
		panel.findViewById(R.id.add_current_page).performClick();
		Intent intent = shadowOf(browser).getNextStartedActivity();
		AddToFavActivity add = Robolectric.buildActivity(AddToFavActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, add.findViewById(R.id.choiceFolder).getVisibility());
		click(add, R.id.folder);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView folders = dialog.findViewById(R.id.list_folder);
		assertEquals(1, folders.getCount());
		folders.performItemClick(row(folders, 0), 0, 0);
		dialog.findViewById(R.id.select_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("新闻", text(add.getWindow().getDecorView(), R.id.folder));
		type(add, R.id.title, "新闻首页");
		click(add, R.id.add_to_fav);
		assertTrue(add.isFinishing());

		List<CursorRecord> saved = FavoriteManager.getChildren(browser, 7);
		assertEquals(1, saved.size());
		assertEquals("http://news.example/a.html", saved.get(0).getUrl());
		assertEquals("新闻首页", saved.get(0).getTitle());
		assertTrue(syncPrefs().getBoolean(user + ".pending", false));
	}

	private SharedPreferences syncPrefs() {
		return browser.getSharedPreferences("bookmark_session_manager", 0);
	}

	/** The list's row at position, as its adapter builds it. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
