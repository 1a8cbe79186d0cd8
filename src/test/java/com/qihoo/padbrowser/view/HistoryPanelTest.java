package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.database.ContentObserver;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.db.HistoryContract;
import com.qihoo.padbrowser.items.HistoryItemView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryPanelTest extends BrowserTestBase {

	/** Idles the main looper until check holds; loaders and the history worker run on threads. */
	static void await(Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (check.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Clicks a URL-bar button and returns the popup's panel host. */
	static BookmarkPanelHost openPanel(BrowserActivity activity, int button) {
		activity.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		List<View> windows = windows(activity);
		return find(windows.get(windows.size() - 1), BookmarkPanelHost.class).get(0);
	}

	static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static List<View> windows(BrowserActivity activity) {
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
	}

	/** The rows the list shows, as their titles. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (HistoryItemView row : find(list, HistoryItemView.class)) {
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	static HistoryItemView row(ListView list, String title) {
		return find(list, HistoryItemView.class).get(titles(list).indexOf(title));
	}

	static int historyCount(BrowserActivity activity, String selection) {
		Cursor c = activity.getContentResolver().query(HistoryContract.HISTORY_URI, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Types text into the URL bar and presses Go, as the user opens an address. */
	static BrowserTabView type(BrowserActivity activity, String text) {
		activity.findViewById(R.id.url_display).performClick();
		TextView input = (TextView) activity.findViewById(R.id.url_input);
		input.setText(text);
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		ShadowLooper.idleMainLooper();
		return (BrowserTabView) activity.getActiveTab();
	}

	/** The WebView's callbacks for the page it was last asked to load; waits for its history row. */
	static void pageLoads(final BrowserActivity activity, BrowserTabView tab, String title) throws Exception {
		String url = shadowOf(tab).getLastLoadedUrl();
		shadowOf(tab).getWebViewClient().onPageStarted(tab, url, null);
		shadowOf(tab).getWebViewClient().doUpdateVisitedHistory(tab, url, false);
		shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, title);
		shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
		final String selection = "url = '" + url + "' AND title = '" + title + "'";
		await(() -> historyCount(activity, selection) == 1);
		// Rows are sorted by their created time; the next page must not share the millisecond.
		Thread.sleep(2);
	}

	/** A typed page A, then a followed link B; returns the history list showing them. */
	private static ListView historyOfTwoPages(BrowserActivity activity) throws Exception {
		BrowserTabView tab = type(activity, "www.example.com/a");
		pageLoads(activity, tab, "Example A");
		tab.loadUrl("http://www.example.com/b");
		pageLoads(activity, tab, "Example B");
		final ListView list = (ListView) openPanel(activity, R.id.url_history).findViewById(R.id.list_his);
		// Newest first; the home page's preset sites are not history.
		await(() -> titles(list).equals(Arrays.asList("Example B", "Example A")));
		return list;
	}

	@Test
	public void typedPageIsRecordedOnTheWorkerThread() throws Exception {
		BrowserActivity activity = start();
		final List<String> writers = Collections.synchronizedList(new ArrayList<String>());
		activity.getContentResolver().registerContentObserver(HistoryContract.HISTORY_URI, true,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						writers.add(Thread.currentThread().getName());
					}
				});
		BrowserTabView tab = type(activity, "www.example.com/a");
		pageLoads(activity, tab, "Example A");
		// The address and then the title write one row; a typed address counts as a visit.
		assertEquals(1, historyCount(activity, "type != 4"));
		assertEquals(1, historyCount(activity, "url = 'http://www.example.com/a' AND visits = 1"));
		await(() -> writers.size() == 2);
		assertEquals(Arrays.asList("FaviconLoader", "FaviconLoader"), writers);
	}

	@Test
	public void historyTapOpensInCurrentTab() throws Exception {
		BrowserActivity activity = start();
		int before = windows(activity).size();
		ListView list = historyOfTwoPages(activity);
		row(list, "Example A").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.example.com/a", shadowOf((BrowserTabView) activity.getActiveTab()).getLastLoadedUrl());
		assertEquals(before, windows(activity).size());
	}

	@Test
	public void editModeDeletesOneEntry() throws Exception {
		BrowserActivity activity = start();
		final ListView list = historyOfTwoPages(activity);
		((View) list.getParent()).findViewById(R.id.edit_history).performClick();
		ShadowLooper.idleMainLooper();
		View delete = row(list, "Example A").findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		await(() -> titles(list).equals(Collections.singletonList("Example B")));
		assertEquals(0, historyCount(activity, "url = 'http://www.example.com/a'"));
	}

	@Test
	public void clearAllAsksThenKeepsOnlyFrequentVisits() throws Exception {
		BrowserActivity activity = start();
		final ListView list = historyOfTwoPages(activity);
		View clear = ((View) list.getParent()).findViewById(R.id.clear_all);
		clear.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(2, historyCount(activity, "type != 4"));
		dialog.findViewById(R.id.button1).performClick();
		await(() -> list.getAdapter().getCount() == 0);
		assertTrue(titles(list).isEmpty());
		// The typed page stays as a home-page tile; the followed link is gone.
		assertEquals(1, historyCount(activity, "url = 'http://www.example.com/a' AND type = 4"));
		assertEquals(0, historyCount(activity, "url = 'http://www.example.com/b' OR type != 4"));
		clear.performClick();
		assertEquals(activity.getString(R.string.no_record_can_not_delete), ShadowToast.getTextOfLatestToast());
	}
}
