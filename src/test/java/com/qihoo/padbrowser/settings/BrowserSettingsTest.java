package com.qihoo.padbrowser.settings;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.db.BookmarksContract;
import com.qihoo.padbrowser.db.HistoryContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrowserSettingsTest extends BrowserTestBase {

	@Test
	public void exitDialogStartsFromAndStoresTheExitChoices() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("exit_clear_history", true).commit();
		BrowserActivity browser = start();
		addHistory(browser.getContentResolver(), "http://once.example.com/", 0);
		File cached = new File(browser.getCacheDir(), "page.html");
		cached.createNewFile();

		// Back on the home page asks whether to exit.
		browser.findViewById(R.id.url_back).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox history = (CheckBox) dialog.findViewById(R.id.eixt_clear_all_history);
		CheckBox cache = (CheckBox) dialog.findViewById(R.id.eixt_clear_cache);
		assertTrue(history.isChecked());
		assertFalse(cache.isChecked());
		dialog.findViewById(R.id.eixt_clear_history_container).performClick();
		dialog.findViewById(R.id.eixt_clear_cache_container).performClick();
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(browser.isFinishing());

		BrowserSettings settings = BrowserSettings.getInstance();
		MainSettingActivityTest.waitFor(() -> settings.isExitClearCache());
		assertFalse(settings.isExitClearHistory());
		assertFalse(cached.exists());
		assertEquals(1, count(browser.getContentResolver(), HistoryContract.HISTORY_URI, "visits=0"));
	}

	@Test
	public void clearingHistoryKeepsTheFrequentVisitsAndBookmarks() throws Exception {
		BrowserActivity browser = start();
		ContentResolver cr = browser.getContentResolver();
		int presets = count(cr, HistoryContract.HISTORY_URI, null);
		addHistory(cr, "http://once.example.com/", 0);
		addHistory(cr, "http://often.example.com/", 100);
		int bookmarks = count(cr, BookmarksContract.BOOKMARKS_URI, null);
		ContentValues bookmark = new ContentValues();
		bookmark.put("url", "http://kept.example.com/");
		cr.insert(BookmarksContract.BOOKMARKS_URI, bookmark);
		File nested = new File(browser.getCacheDir(), "a/b/c.bin");
		nested.getParentFile().mkdirs();
		nested.createNewFile();

		BrowserSettings.getInstance().clearBrowsingHistory();
		BrowserSettings.getInstance().clearCacheFiles();
		assertEquals(Math.min(browser.getResources().getInteger(R.integer.frequent_visit_number), presets + 1), count(cr, HistoryContract.HISTORY_URI, null));
		assertEquals(1, count(cr, HistoryContract.HISTORY_URI, "url='http://often.example.com/'"));
		assertEquals(0, count(cr, HistoryContract.HISTORY_URI, "visits=0"));
		assertEquals(bookmarks + 1, count(cr, BookmarksContract.BOOKMARKS_URI, null));
		assertEquals(0, browser.getCacheDir().list().length);
	}

	private static void addHistory(ContentResolver cr, String url, int visits) {
		ContentValues row = new ContentValues();
		row.put("url", url);
		row.put("visits", visits);
		row.put("created", System.currentTimeMillis());
		cr.insert(HistoryContract.HISTORY_URI, row);
	}

	private static int count(ContentResolver cr, android.net.Uri uri, String where) {
		Cursor c = cr.query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
