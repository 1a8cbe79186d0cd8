/*
 * Checks the exit dialog that back on the home page opens. Its checkboxes start from the stored
 * exit choices, and OK finishes the browser. The choices taken are stored and acted on: cached
 * files are deleted and history stays.
 */
package com.qihoo.padbrowser.settings;

import android.app.Dialog;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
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
		// History clearing is stored as on before start, so the history box opens ticked while the
		// cache box, with nothing stored, opens unticked.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("exit_clear_history", true).commit();
		BrowserActivity browser = start();
		ContentValues row = new ContentValues();
		row.put("url", "http://once.example.com/");
		browser.getContentResolver().insert(HistoryContract.HISTORY_URI, row);
		File cached = new File(browser.getCacheDir(), "page.html");
		cached.createNewFile();

		// Back on the home page asks whether to exit.
		browser.findViewById(R.id.url_back).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox history = (CheckBox) dialog.findViewById(R.id.eixt_clear_all_history);
		CheckBox cache = (CheckBox) dialog.findViewById(R.id.eixt_clear_cache);
		assertTrue(history.isChecked());
		assertFalse(cache.isChecked());
		// Tapping a row's container toggles its box: history goes off and cache goes on.
		dialog.findViewById(R.id.eixt_clear_history_container).performClick();
		dialog.findViewById(R.id.eixt_clear_cache_container).performClick();
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(browser.isFinishing());

		BrowserSettings settings = BrowserSettings.getInstance();
		// Polls until the cache choice is seen rather than assuming it is stored within the click.
		waitFor(settings::isExitClearCache);
		assertFalse(settings.isExitClearHistory());
		assertFalse(cached.exists());
		// The history row inserted before start survives, with visits 0 because it was inserted
		// without a visits value.
		assertEquals(1, count(HistoryContract.HISTORY_URI, "visits=0"));
	}
}
