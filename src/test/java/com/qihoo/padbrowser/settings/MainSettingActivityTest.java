/*
 * Drives the settings page as a user does, opened from the browser's main menu. Each behaviour is
 * checked against the default SharedPreferences, the open tab's WebSettings and the provider's
 * tables. One test walks the list-choice rows and the toggle rows, then brings the browser back to
 * check that the open tab and a new tab take the stored choices. Others cover reset with cancel
 * and confirm, the clear-traces dialog and the state of its OK button, the about and agreement
 * pages with back navigation, and the user-experience checkbox that switches statistics
 * collection.
 */
package com.qihoo.padbrowser.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.db.HistoryContract;
import com.qihoo.padbrowser.db.SearchesContract;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainSettingActivityTest extends BrowserTestBase {
	/**
	 * openSettings sets these fields. The tests later drive the lifecycles through them: stopping
	 * and restarting the browser, destroying the settings page, or reading the settings activity
	 * again after a reset.
	 */
	private BrowserActivity browser;
	private ActivityController<BrowserActivity> browserController;
	private ActivityController<MainSettingActivity> settingsController;

	@Test
	public void rowsStoreChoicesAndOpenAndNewTabsTakeThem() {
		MainSettingActivity page = openSettings();
		// These arrays are parallel. For each index they give a row's view id, the preference key
		// it writes, its display and value arrays, its default value and the list position to
		// pick.
		int[] rows = { R.id.browser_ua, R.id.multi_tab_set, R.id.text_encode, R.id.open_flash };
		String[] keys = { "browser_ua", "open_url_way", "default_text_encoding", "open_flash" };
		int[] choices = { R.array.pref_browser_ua_choices, R.array.pref_browser_opentab_choices,
				R.array.pref_default_text_encoding_choices, R.array.pref_flash_choices };
		int[] values = { R.array.pref_browser_ua_values, R.array.pref_browser_opentab_values,
				R.array.pref_default_text_encoding_values, R.array.pref_flash_values };
		String[] defaults = { "desktop", "default", "GBK", "ON" };
		int[] picks = { 1, 3, 3, 1 };
		Resources res = page.getResources();
		for (int i = 0; i < rows.length; i++) {
			String[] entries = res.getStringArray(choices[i]);
			List<String> vals = java.util.Arrays.asList(res.getStringArray(values[i]));
			View row = page.findViewById(rows[i]);
			TextView summary = (TextView) row.findViewById(R.id.summary);
			// The summary shows the entry whose value is the default: the default's index in the
			// values array selects the display string, so "GBK" is looked up among the encoding
			// values and its entry is expected.
			assertEquals(entries[vals.indexOf(defaults[i])], summary.getText().toString());
			row.performClick();
			Dialog list = ShadowDialog.getLatestDialog();
			ListView lv = (ListView) list.findViewById(R.id.list);
			int pick = picks[i];
			assertEquals(entries.length, lv.getAdapter().getCount());
			// performItemClick needs a view for the position; building it from the adapter gives
			// the same view the list would show.
			lv.performItemClick(lv.getAdapter().getView(pick, null, lv), pick, pick);
			// Picking closes the dialog, stores the value at that position under the row's key and
			// shows the matching entry as the summary.
			assertFalse(list.isShowing());
			assertEquals(vals.get(pick), prefs().getString(keys[i], null));
			assertEquals(entries[pick], summary.getText().toString());
		}
		// Both toggle rows start selected, and one click deselects each.
		for (int id : new int[] { R.id.show_image, R.id.show_safe_site }) {
			View row = page.findViewById(id);
			assertTrue(row.findViewById(R.id.imageView).isSelected());
			row.performClick();
			assertFalse(row.findViewById(R.id.imageView).isSelected());
		}
		// load_images is read with a default of true, so only a stored false passes; the safe-site
		// toggle is checked through BrowserSettings instead.
		assertFalse(prefs().getBoolean("load_images", true));
		assertFalse(BrowserSettings.getInstance().isSiteSafeEnabled());

		// Read while the browser has not yet come back: the open tab still has its starting
		// settings (desktop agent, images on, GBK, plugins on) although the new choices are
		// stored.
		WebSettings first = ((WebView) browser.getActiveTab().getView()).getSettings();
		assertTrue(first.getUserAgentString().contains("Windows"));
		assertTrue(first.getLoadsImagesAutomatically());
		assertEquals("GBK", first.getDefaultTextEncodingName());
		assertEquals(WebSettings.PluginState.ON, first.getPluginState());
		// The settings page closes and the browser comes back: the open tab takes the choices.
		settingsController.pause().stop().destroy();
		// The same WebSettings object is read again afterwards, so the choices must be applied in
		// place to the existing tab.
		browserController.pause().stop().restart().resume();
		// String.valueOf turns a null agent string into the text "null", so contains cannot throw
		// here.
		assertFalse(String.valueOf(first.getUserAgentString()).contains("Windows"));
		assertFalse(first.getLoadsImagesAutomatically());
		assertEquals("ISO-8859-1", first.getDefaultTextEncodingName());
		assertEquals(WebSettings.PluginState.ON_DEMAND, first.getPluginState());
		// The new tab gets its own WebSettings object, created with the stored choices.
		browser.findViewById(R.id.new_tab).performClick();
		WebSettings settings = ((WebView) browser.getActiveTab().getView()).getSettings();
		assertNotSame(first, settings);
		assertFalse(String.valueOf(settings.getUserAgentString()).contains("Windows"));
		assertFalse(settings.getLoadsImagesAutomatically());
		assertEquals("ISO-8859-1", settings.getDefaultTextEncodingName());
		assertEquals(WebSettings.PluginState.ON_DEMAND, settings.getPluginState());
	}

	@Test
	public void resetReturnsDefaultsOnConfirmOnly() {
		// Two non-default values are stored before the page opens, so the agent summary starts on
		// the phone entry.
		prefs().edit().putString("browser_ua", "phone").putBoolean("load_images", false).commit();
		MainSettingActivity page = openSettings();
		assertEquals("手机版", summary(page, R.id.browser_ua));

		page.findViewById(R.id.restore_default).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// button2 cancels: the dialog closes and the stored value stays.
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("phone", prefs().getString("browser_ua", null));

		page.findViewById(R.id.restore_default).performClick();
		// button1 confirms, and idling the main looper lets the reset run; both keys are then
		// removed rather than rewritten with default values.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prefs().contains("browser_ua"));
		assertFalse(prefs().contains("load_images"));
		// The page is taken again from its controller after the reset; the agent summary is back
		// on the desktop entry and the image toggle is selected again.
		page = settingsController.get();
		assertEquals("电脑版", summary(page, R.id.browser_ua));
		assertTrue(page.findViewById(R.id.show_image).findViewById(R.id.imageView).isSelected());
	}

	/**
	 * Returns the summary text inside a settings row.
	 */
	private static String summary(Activity page, int row) {
		return ((TextView) page.findViewById(row).findViewById(R.id.summary)).getText().toString();
	}

	@Test
	public void clearTracesClearsTickedItemsAndKeepsTheChoice() throws Exception {
		MainSettingActivity page = openSettings();
		// Seeds one trace of each kind: an unvisited history row, a search, a file under the cache
		// directory and a cookie.
		ContentValues row = new ContentValues();
		row.put("url", "http://once.example.com/");
		row.put("visits", 0);
		page.getContentResolver().insert(HistoryContract.HISTORY_URI, row);
		ContentValues search = new ContentValues();
		search.put("search", "天气");
		page.getContentResolver().insert(SearchesContract.SEARCHES_URI, search);
		File cached = new File(page.getCacheDir(), "webview/page.html");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		CookieManager.getInstance().setCookie("http://once.example.com/", "id=1");

		page.findViewById(R.id.clear_cache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		int[] boxes = { R.id.clear_all_history, R.id.clear_search_history, R.id.clear_cache, R.id.clear_cookie,
				R.id.clear_password };
		// Default ticks: history, searches and cache on; cookies and passwords off.
		assertArrayEquals(new boolean[] { true, true, true, false, false }, ticks(dialog, boxes));
		// Unticking history and ticking cookies means OK clears searches, cache and cookies only.
		dialog.findViewById(R.id.clear_history_container).performClick();
		dialog.findViewById(R.id.clear_cookie_container).performClick();
		dialog.findViewById(R.id.button1).performClick();
		assertFalse(dialog.isShowing());
		// Waits for the toast the clearing shows instead of using a fixed delay.
		waitFor(() -> "痕迹已清除".equals(ShadowToast.getTextOfLatestToast()));

		// The history row stays because history was unticked; the cache files go, but the cache
		// directory itself is kept.
		assertEquals(1, count(HistoryContract.HISTORY_URI, "url='http://once.example.com/'"));
		assertEquals(0, count(SearchesContract.SEARCHES_URI, null));
		assertFalse(cached.exists());
		assertTrue(page.getCacheDir().exists());
		assertNull(CookieManager.getInstance().getCookie("http://once.example.com/"));
		// Reopening the dialog shows the ticks from the last confirmed clear, so the choice was
		// stored.
		page.findViewById(R.id.clear_cache).performClick();
		assertArrayEquals(new boolean[] { false, true, true, true, false },
				ticks(ShadowDialog.getLatestDialog(), boxes));
	}

	@Test
	public void clearDialogOkGreysWhileNothingIsTicked() {
		MainSettingActivity page = openSettings();
		page.findViewById(R.id.clear_cache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button ok = (Button) dialog.findViewById(R.id.button1);
		// Unticking the three boxes that start ticked leaves none ticked; OK stays clickable until
		// the last of them goes.
		int[] rows = { R.id.clear_history_container, R.id.clear_search_history_container, R.id.clear_cache_container };
		for (int id : rows) {
			assertTrue(ok.isClickable());
			dialog.findViewById(id).performClick();
		}
		// With nothing ticked, OK is not clickable and its text is grey; ticking passwords alone
		// makes it clickable and white again.
		assertFalse(ok.isClickable());
		assertEquals(Color.GRAY, ok.getCurrentTextColor());
		dialog.findViewById(R.id.clear_password_container).performClick();
		assertTrue(ok.isClickable());
		assertEquals(Color.WHITE, ok.getCurrentTextColor());
	}

	@Test
	public void aboutPageOpensAgreementWhoseBackWalksItsHistory() {
		MainSettingActivity page = openSettings();
		page.findViewById(R.id.about_setting).performClick();
		Activity about = follow(page, BrowserAboutSettingActivity.class).get();
		// The version text ends with the app's version name; passing the text as the message shows
		// it on failure.
		String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
		assertTrue(version, version.endsWith(com.qihoo.padbrowser.AppConfig.getInstance().getVersionName()));
		about.findViewById(R.id.user_deal).performClick();
		UserDealStatementPreference deal = follow(about, UserDealStatementPreference.class).get();
		WebView web = (WebView) deal.findViewById(R.id.webview);
		String agreement = deal.getString(R.string.user_deal_html_path);
		// The agreement page loads its HTML path from resources and titles itself with the
		// agreement label.
		assertEquals(agreement, shadowOf(web).getLastLoadedUrl());
		assertEquals(deal.getString(R.string.pref_user_deal),
				((TextView) deal.findViewById(R.id.title)).getText().toString());

		// The engine records each page it has shown; a link opens in the same view.
		shadowOf(web).pushEntryToHistory(agreement);
		String link = "file:///android_asset/html/user_experience.html";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(link);
		// With two entries pushed, the first back is spent on goBack and the page stays open; the
		// second back finishes it.
		pressBack(deal);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(deal.isFinishing());
		pressBack(deal);
		assertTrue(deal.isFinishing());
		// The about page's own back button finishes it.
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void userExperienceCheckBoxSwitchesCollection() {
		MainSettingActivity page = openSettings();
		page.findViewById(R.id.about_setting).performClick();
		Activity about = follow(page, BrowserAboutSettingActivity.class).get();
		about.findViewById(R.id.user_experience).performClick();
		UserExpPreference exp = follow(about, UserExpPreference.class).get();
		CheckBox box = (CheckBox) exp.findViewById(R.id.checkbox_join_hip);
		SharedPreferences ux = exp.getSharedPreferences("UXHelper", Context.MODE_PRIVATE);
		assertFalse(box.isChecked());

		// Tapping the checkbox_join row toggles the checkbox_join_hip box and stores its state as
		// USEHIPCOLLECTION in the UXHelper preferences.
		exp.findViewById(R.id.checkbox_join).performClick();
		assertTrue(box.isChecked());
		assertTrue(ux.getBoolean("USEHIPCOLLECTION", false));
		StatisticsManager stats = StatisticsManager.getInstance();
		// With collection on, a recorded event is counted at once.
		stats.record(EventKeys.NEW_TAB, 1);
		assertEquals(1, stats.getValue(EventKeys.NEW_TAB));
		exp.findViewById(R.id.checkbox_join).performClick();
		assertFalse(ux.getBoolean("USEHIPCOLLECTION", true));
		// Turning collection off clears the recorded values; waitFor lets the counter reach 0
		// after the click.
		waitFor(() -> stats.getValue(EventKeys.NEW_TAB) == 0);

		// about_code opens the privacy policy in the same statement page class, with its own HTML
		// path and title.
		exp.findViewById(R.id.about_code).performClick();
		UserDealStatementPreference privacy = follow(exp, UserDealStatementPreference.class).get();
		assertEquals(exp.getString(R.string.user_experience_html_path_pre),
				shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(exp.getString(R.string.pref_user_privacypolicy1),
				((TextView) privacy.findViewById(R.id.title)).getText().toString());
	}

	/** Opens the settings page as a user does: the main menu's settings item. */
	private MainSettingActivity openSettings() {
		// setup takes the browser through create, start and resume; the settings controller wraps
		// the activity that the menu item started.
		browserController = Robolectric.buildActivity(BrowserActivity.class).setup();
		browser = browserController.get();
		menuItem(browser, R.id.setting);
		settingsController = follow(browser, MainSettingActivity.class);
		return settingsController.get();
	}

	/**
	 * Returns each listed checkbox's ticked state, in the order of the ids.
	 */
	private static boolean[] ticks(Dialog dialog, int[] ids) {
		boolean[] ticks = new boolean[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ticks[i] = ((CheckBox) dialog.findViewById(ids[i])).isChecked();
		}
		return ticks;
	}

	/**
	 * The application's default SharedPreferences, where the settings rows store their choices and
	 * from which reset removes them.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
