package com.qihoo.padbrowser.component;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.dialogs.BrowserPreferences;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UsageTrackerTest extends BrowserTestBase {

	/** A page the user opens goes into the history; that change stores the time the browser has been in use. */
	@Test
	public void visitedPageStoresUseTime() {
		StatisticsManager.getInstance().setCollectionEnabled(true);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("browser_use_time", 59999).commit();
		long begin = System.currentTimeMillis();
		BrowserActivity browser = start();
		typeUrl(browser, "http://news.example/");
		WebView page = web(browser);
		assertEquals("http://news.example/", loadedUrl(browser));
		// The page engine reports the visit, as the WebView does once the page is in.
		shadowOf(page).getWebViewClient().doUpdateVisitedHistory(page, "http://news.example/", false);
		waitFor(() -> StatisticsManager.getInstance().getValue(EventKeys.AVG_BROWSER_USE_DURATION) > 0);
		long total = BrowserPreferences.getBrowserUseTime(browser);
		assertTrue(total > 59999 && total <= 59999 + System.currentTimeMillis() - begin);
		// Only whole seconds count: 59.999 s stored before were 59 of them.
		assertEquals(total / 1000 - 59, StatisticsManager.getInstance().getValue(EventKeys.AVG_BROWSER_USE_DURATION));
	}
}
