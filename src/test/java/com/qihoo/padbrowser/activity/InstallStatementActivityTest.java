/*
 * Covers the first run, when the agreement flag is unset. On that run the browser finishes at once
 * and opens the install statement, which loads the agreement page. firstStart drives that path.
 * Each test then sets the opt-in box and taps ensure, and checkAccepted checks what ensure leaves
 * behind: the stored opt-in and agreement flags, the browser started again, an optional shortcut
 * broadcast, and whether a later new-tab tap is counted.
 */
package com.qihoo.padbrowser.activity;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InstallStatementActivityTest extends BrowserTestBase {
	/**
	 * The Robolectric application whose preferences, broadcasts and package manager the tests read
	 * and stub.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The first start as the launcher makes it: the browser opens the statement and closes itself. */
	private InstallStatementActivity firstStart() {
		// The base setup stores this flag as false, so removing it makes the next start behave as
		// the first run.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("SHOWUSERAGREEMENT").commit();
		BrowserActivity browser = start();
		assertTrue(browser.isFinishing());
		InstallStatementActivity statement = follow(browser, InstallStatementActivity.class).get();
		WebView page = (WebView) statement.findViewById(R.id.webview);
		assertEquals(app.getString(R.string.user_deal_html_path), shadowOf(page).getLastLoadedUrl());
		return statement;
	}

	/** After ensure: the choice is stored, the browser opens, and later starts count only for members. */
	private void checkAccepted(InstallStatementActivity statement, boolean optIn, boolean shortcutAsked) {
		// The default passed here is the opposite of optIn, so the check fails if ensure stored
		// nothing at all.
		assertEquals(optIn, app.getSharedPreferences("UXHelper", Context.MODE_PRIVATE).getBoolean("USEHIPCOLLECTION", !optIn));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHOWUSERAGREEMENT", true));
		assertEquals(BrowserActivity.class.getName(),
				shadowOf(statement).getNextStartedActivity().getComponent().getClassName());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// There must be exactly one broadcast when the shortcut was asked for and none otherwise.
		// The test without opt-in expects none because its launcher already lists the name.
		assertEquals(shortcutAsked, broadcasts.size() == 1);
		if (shortcutAsked) {
			Intent shortcut = broadcasts.get(0);
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
			assertEquals(app.getString(R.string.application_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof android.graphics.Bitmap);
			assertEquals(BrowserActivity.class.getName(), ((Intent) shortcut
					.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		}
		// A start after acceptance must stay open and start no other screen, since the agreement
		// flag is now false.
		BrowserActivity browser = start();
		assertFalse(browser.isFinishing());
		assertNull(shadowOf(browser).getNextStartedActivity());
		// Reads the statistics singleton. With opt-in a new-tab tap raises NEW_TAB by one, so 5
		// becomes 6; without opt-in the value stays the same.
		int before = StatisticsManager.getInstance().getValue(EventKeys.NEW_TAB);
		browser.findViewById(R.id.new_tab).performClick();
		assertEquals(before + (optIn ? 1 : 0), StatisticsManager.getInstance().getValue(EventKeys.NEW_TAB));
	}

	@Test
	public void firstStartWithOptIn() {
		// Gives the package an icon so that the shortcut broadcast can carry a bitmap.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				app.getResources().getDrawable(R.drawable.icon));
		InstallStatementActivity statement = firstStart();
		// One tap on take_in ticks the box.
		statement.findViewById(R.id.take_in).performClick();
		assertTrue(((CheckBox) statement.findViewById(R.id.checked)).isChecked());
		statement.findViewById(R.id.ensure).performClick();
		checkAccepted(statement, true, true);
	}

	/** The user ticks and unticks the box; the launcher already lists the browser under its name. */
	@Test
	public void firstStartWithoutOptIn() {
		final String name = app.getString(R.string.application_name);
		// Registers a launcher settings provider. A query whose first argument equals the app name
		// returns one title row, so the app looks already listed; any other name gets an empty
		// cursor.
		ShadowContentResolver.registerProviderInternal("com.android.launcher2.settings", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "title" });
				if (args[0].equals(name)) cursor.addRow(new Object[] { name });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		InstallStatementActivity statement = firstStart();
		statement.findViewById(R.id.take_in).performClick();
		// The second tap unticks the box, so ensure stores the opt-out.
		statement.findViewById(R.id.take_in).performClick();
		assertFalse(((CheckBox) statement.findViewById(R.id.checked)).isChecked());
		statement.findViewById(R.id.ensure).performClick();
		checkAccepted(statement, false, false);
	}
}
