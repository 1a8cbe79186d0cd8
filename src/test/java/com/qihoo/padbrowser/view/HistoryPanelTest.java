package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.db.HistoryContract;
import com.qihoo.padbrowser.items.HistoryItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history panel; the visit that fills it is recorded in BrowserActivityTest's typed-URL test. */
public class HistoryPanelTest extends BrowserTestBase {

	/** The rows the list shows, as their titles. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (HistoryItemView row : findAll(list, HistoryItemView.class)) {
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	static HistoryItemView row(ListView list, String title) {
		return findAll(list, HistoryItemView.class).get(titles(list).indexOf(title));
	}

	/** The WebView's callbacks for the page it was last asked to load; waits for its history row. */
	static void pageLoads(BrowserActivity activity, String title) throws Exception {
		WebView tab = web(activity);
		String url = loadedUrl(activity);
		shadowOf(tab).getWebViewClient().onPageStarted(tab, url, null);
		shadowOf(tab).getWebViewClient().doUpdateVisitedHistory(tab, url, false);
		shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, title);
		shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
		String selection = "url = '" + url + "' AND title = '" + title + "'";
		waitFor(() -> count(HistoryContract.HISTORY_URI, selection) == 1);
		// Rows are sorted by their created time; the next page must not share the millisecond.
		Thread.sleep(2);
	}

	/** A typed page A, then a followed link B; returns the history list showing them. */
	private static ListView historyOfTwoPages(BrowserActivity activity) throws Exception {
		typeUrl(activity, "www.example.com/a");
		pageLoads(activity, "Example A");
		web(activity).loadUrl("http://www.example.com/b");
		pageLoads(activity, "Example B");
		ListView list = (ListView) openPopup(activity, R.id.url_history, BookmarkPanelHost.class).findViewById(R.id.list_his);
		// Newest first; the home page's preset sites are not history.
		waitFor(() -> titles(list).equals(Arrays.asList("Example B", "Example A")));
		return list;
	}

	@Test
	public void historyTapOpensInCurrentTab() throws Exception {
		BrowserActivity activity = start();
		ListView list = historyOfTwoPages(activity);
		row(list, "Example A").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.example.com/a", loadedUrl(activity));
		assertNull(popup(activity));
	}

	@Test
	public void editModeDeletesOneEntry() throws Exception {
		BrowserActivity activity = start();
		ListView list = historyOfTwoPages(activity);
		((View) list.getParent()).findViewById(R.id.edit_history).performClick();
		ShadowLooper.idleMainLooper();
		View delete = row(list, "Example A").findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitFor(() -> titles(list).equals(Collections.singletonList("Example B")));
		assertEquals(0, count(HistoryContract.HISTORY_URI, "url = 'http://www.example.com/a'"));
	}

	@Test
	public void clearAllAsksThenKeepsOnlyFrequentVisits() throws Exception {
		BrowserActivity activity = start();
		ListView list = historyOfTwoPages(activity);
		View clear = ((View) list.getParent()).findViewById(R.id.clear_all);
		clear.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(2, count(HistoryContract.HISTORY_URI, "type != 4"));
		dialog.findViewById(R.id.button1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(titles(list).isEmpty());
		// The typed page stays as a home-page tile; the followed link is gone.
		assertEquals(1, count(HistoryContract.HISTORY_URI, "url = 'http://www.example.com/a' AND type = 4"));
		assertEquals(0, count(HistoryContract.HISTORY_URI, "url = 'http://www.example.com/b' OR type != 4"));
		clear.performClick();
		assertEquals(activity.getString(R.string.no_record_can_not_delete), ShadowToast.getTextOfLatestToast());
	}
}
