/*
 * Starts BrowserActivity under Robolectric and works it through its own views: the URL and search
 * boxes, the tab strip, the popups and the dialogs. The tests then check what the WebView was told
 * to load, the tab row and its selection, and the rows in the history and searches providers.
 * Posted and animated work runs only when the main looper is advanced, so most steps are followed
 * by idle, and results that come later are polled with waitFor. The static helpers at the end open
 * the activity, reveal an input, type and submit text, and make the page callbacks the engine
 * would make.
 */
package com.qihoo.padbrowser;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.padbrowser.component.Tab;
import com.qihoo.padbrowser.db.HistoryContract;
import com.qihoo.padbrowser.db.SearchesContract;
import com.qihoo.padbrowser.dialogs.DataCleaner;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.view.NavigationView;
import com.qihoo.padbrowser.view.TabBar;
import com.qihoo.padbrowser.view.UrlInputView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main window's jobs, driven through the real views of a started browser. Robolectric's
 * WebView only records what it is asked to load, so the tests make its page callbacks themselves.
 */
public class BrowserActivityTest extends BrowserTestBase {

	@Test
	public void viewIntentOpensItsUrlInATab() {
		ActivityController<BrowserActivity> controller = open(view("http://example.com/a"));
		BrowserActivity a = controller.get();
		assertEquals(1, tabViews(a).getChildCount());
		assertEquals("http://example.com/a", loadedUrl(a));
		assertTrue(web(a).isShown());
		// A second VIEW intent reaching the running activity adds a tab instead of reusing the
		// first. idle lets the posted work run before the tabs are counted.
		controller.newIntent(view("http://example.com/b"));
		idle(1000);
		assertEquals(2, tabViews(a).getChildCount());
		assertEquals("http://example.com/b", loadedUrl(a));
	}

	@Test
	public void typedUrlLoadsShowsTitleAndProgressAndIsKeptInHistory() {
		BrowserActivity a = start();
		List<String> writers = Collections.synchronizedList(new ArrayList<String>());
		// With a null Handler, onChange runs on whichever thread made the change, so the list is
		// synchronized for writes from that thread while the test reads it.
		a.getContentResolver().registerContentObserver(HistoryContract.HISTORY_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				writers.add(Thread.currentThread().getName());
			}
		});
		UrlInputView input = showInput(a, R.id.url_display, R.id.url_input);
		input.setText("example.com/page");
		// TextView.onEditorAction calls the editor listener with a null KeyEvent, which UrlBar
		// treats as a press and passes to go.
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		String url = "http://example.com/page";
		assertEquals(url, loadedUrl(a));
		WebView web = web(a);
		assertTrue(web.isShown());
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// The engine's callbacks are played in page order: start, 60% progress, history update,
		// title, finish. The bar shows while progress is under 100 and is hidden once the page has
		// finished.
		client.onPageStarted(web, url, null);
		chrome.onProgressChanged(web, 60);
		ProgressBar progress = (ProgressBar) a.findViewById(R.id.url_progress);
		assertEquals(60, progress.getProgress());
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.doUpdateVisitedHistory(web, url, false);
		chrome.onReceivedTitle(web, "示例网页");
		client.onPageFinished(web, url);
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals("示例网页", ((TextView) tabViews(a).getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals(url, ((TextView) a.findViewById(R.id.url_display)).getText().toString());
		// Typed (fromInput), so the row counts one visit; the title came later into the same row,
		// each written on the worker thread.
		waitFor(() -> "示例网页|1".equals(historyRow(a, url)) && writers.size() == 2);
		// Both history writes, the visit and the title that came later, are seen on the thread
		// named FaviconLoader, not on the main thread.
		assertEquals(Arrays.asList("FaviconLoader", "FaviconLoader"), writers);
		assertEquals(1, count(HistoryContract.HISTORY_URI, "type != 4"));
	}

	@Test
	public void searchGoesToTheChosenEngine() {
		BrowserActivity a = start();
		View engine = a.findViewById(R.id.search_engine);
		engine.performClick();
		// Robolectric's window is not in touch mode, so a key would go to the focused tab strip.
		a.onBackPressed();
		assertNull(popup(a));
		engine.performClick();
		idle(100);
		((ViewGroup) popup(a).findViewById(R.id.grid)).getChildAt(1).performClick();
		assertNull(popup(a));
		assertEquals(R.drawable.ic_search_big_baidu, shadowOf(((ImageView) engine).getDrawable()).getCreatedFromResId());
		search(a, "天气 预报");
		// Uri.encode turns the Chinese characters into percent escapes and the space into %20. The
		// search box never opens its text as an address.
		assertEquals("http://www.baidu.com/s?wd=" + Uri.encode("天气 预报"), loadedUrl(a));
	}

	@Test
	public void suggestionsWhileTypingOpenThePickedOne() {
		BrowserActivity a = start();
		// The stored history row lets "douban" match one popular site plus that row, two
		// suggestions in all.
		a.getContentResolver().insert(HistoryContract.HISTORY_URI, historyValues("http://book.douban.com/x"));
		UrlInputView input = showInput(a, R.id.url_display, R.id.url_input);
		input.setText("douban");
		// runQuery runs on the adapter's filter thread, so the count is polled instead of read at
		// once.
		waitFor(() -> input.getAdapter().getCount() == 2);
		// Popular sites first, then the provider's history rows.
		assertEquals("http://www.douban.com", ((Cursor) input.getAdapter().getItem(0)).getString(2));
		assertEquals("http://book.douban.com/x", ((Cursor) input.getAdapter().getItem(1)).getString(2));
		// Robolectric's windows never become visible, so the framework does not open the list itself.
		input.showDropDown();
		// mPopup is the input's private ListPopupWindow, read by reflection to reach the list. A
		// click on row 1 puts that row's column 2 URL into the input through convertToString, and
		// onItemClick then loads it.
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).getListView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("http://book.douban.com/x", loadedUrl(a));
	}

	@Test
	public void tabStripOpensSwitchesAndClosesTabs() {
		BrowserActivity a = start();
		View first = tabViews(a).getChildAt(0);
		Tab firstTab = a.getActiveTab();
		// The new tab opens selected and on its home page. idle lets the strip's animated and
		// posted work finish before the views are counted.
		a.findViewById(R.id.new_tab).performClick();
		idle(1000);
		assertEquals(2, tabViews(a).getChildCount());
		View second = tabViews(a).getChildAt(1);
		Tab secondTab = a.getActiveTab();
		assertTrue(second.isSelected() && !first.isSelected());
		assertTrue(home(a).isShown());
		first.performClick();
		assertTrue(first.isSelected() && !second.isSelected());
		assertSame(firstTab, a.getActiveTab());
		// The close is animated, and the view leaves the row only when the animation ends, so the
		// count comes after idle.
		first.findViewById(R.id.close).performClick();
		idle(1000);
		assertEquals(1, tabViews(a).getChildCount());
		assertSame(secondTab, a.getActiveTab());
		assertTrue(second.isSelected());
	}

	@Test
	public void pageAskingForANewWindowGetsAChildTab() {
		BrowserActivity a = start();
		go(a, "example.com/page");
		WebView parent = web(a);
		// The transport travels in the Message that openWindow hands to onCreateWindow. When a
		// child tab is made, its WebView is placed in the transport.
		WebView.WebViewTransport transport = parent.new WebViewTransport();
		assertTrue(openWindow(parent, transport));
		assertEquals(2, tabViews(a).getChildCount());
		assertSame(transport.getWebView(), web(a));
		assertTrue(web(a).isShown());
		assertSame(parent, a.getActiveTab().getParentTab());
		assertTrue(((Tab) parent).getChildTabs().contains(web(a)));
	}

	@Test
	public void backAtAChildTabsFirstPageReturnsToItsParent() {
		BrowserActivity a = start();
		go(a, "example.com/page");
		WebView parent = web(a);
		// The child has loaded nothing, so back has no history to go to and closes the child,
		// leaving the parent as the only tab.
		openWindow(parent, parent.new WebViewTransport());
		pressBack(a);
		assertEquals(1, tabViews(a).getChildCount());
		assertSame(parent, web(a));
		assertTrue(parent.isShown());
	}

	@Test
	public void openTabWayCurrentLoadsTheLinkInTheAskingTab() {
		BrowserActivity a = start();
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("open_url_way", "current").commit();
		go(a, "example.com/page");
		WebView parent = web(a);
		// With open_url_way set to "current", onCreateWindow answers false and the link in the
		// hit-test result loads in the asking tab, so no tab is added.
		shadowOf(parent).setHitTestResult(ShadowWebView.createHitTestResult(
				WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/link"));
		assertFalse(openWindow(parent, parent.new WebViewTransport()));
		assertEquals(1, tabViews(a).getChildCount());
		assertSame(parent, web(a));
		assertEquals("http://example.com/link", loadedUrl(a));
	}

	@Test
	public void backGoesBackThenHomeThenAsksToExit() throws Exception {
		BrowserActivity a = start();
		// The old history row and the cache file exist so the exit dialog's clearing can be seen
		// to remove them.
		a.getContentResolver().insert(HistoryContract.HISTORY_URI, historyValues("http://example.com/old"));
		File cached = new File(a.getCacheDir(), "page.cache");
		assertTrue(cached.createNewFile());
		go(a, "example.com/one");
		go(a, "example.com/two");
		// go pushes each URL into the WebView's history. The first back returns to "one", and the
		// second, with no earlier entry, falls back to the home page.
		pressBack(a);
		assertEquals("http://example.com/one", web(a).getUrl());
		pressBack(a);
		assertTrue(home(a).isShown());
		pressBack(a);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// The taps on the two containers, then button1, make the activity finish and lead to both
		// the file and the row going. This is not done at once, so the test polls.
		exit.findViewById(R.id.eixt_clear_history_container).performClick();
		exit.findViewById(R.id.eixt_clear_cache_container).performClick();
		exit.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
		waitFor(() -> !cached.exists() && historyRow(a, "http://example.com/old") == null);
	}

	@Test
	public void openPagesAreOfferedAgainAtTheNextStart() {
		ActivityController<BrowserActivity> first = open(view("http://example.com/kept"));
		// A tab on its home page is not kept.
		first.get().findViewById(R.id.new_tab).performClick();
		// The activity is torn down without the exit dialog, so its open page is offered at the
		// next start.
		first.pause().stop().destroy();
		BrowserActivity a = open(new Intent()).get();
		Dialog recover = ShadowDialog.getLatestDialog();
		assertTrue(recover.isShowing());
		// Accepting with button1 loads the kept page, and the strip then holds two tabs.
		recover.findViewById(R.id.button1).performClick();
		idle(1000);
		assertEquals(2, tabViews(a).getChildCount());
		assertEquals("http://example.com/kept", loadedUrl(a));
	}

	@Test
	public void exitThroughTheDialogOffersNoPagesAtTheNextStart() {
		ActivityController<BrowserActivity> first = open(view("http://example.com/page"));
		first.get().findViewById(R.id.new_tab).performClick();
		first.get().onBackPressed();
		// Back on the new tab's home page brings up the exit dialog, and exiting through its
		// button1 leaves nothing to offer at the next start.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		first.pause().stop().destroy();
		open(new Intent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void longPressOnALinkOffersToCopyIt() {
		BrowserActivity a = start();
		go(a, "example.com/page");
		WebView web = web(a);
		// The shadow's hit-test result stands for the long-pressed link. The copy item writes that
		// result's extra to the clipboard.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(
				WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/link"));
		// The engine turns a long press on a link into the view's context menu.
		assertTrue(web.showContextMenu());
		idle(100);
		// The context menu shows as a dialog, and its first list item is the copy-link entry.
		ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		assertEquals(a.getString(R.string.main_copy_link), items.getAdapter().getItem(0).toString());
		items.performItemClick(items.getChildAt(0), 0, 0);
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://example.com/link", clipboard.getText().toString());
	}

	@Test
	public void urlBoxOpensAddressesAndSearchesTheRest() {
		BrowserActivity a = start();
		// go trims the text; "   " becomes empty, so nothing loads.
		typeUrl(a, "   ");
		assertNull(loadedUrl(a));
		// "天气" is not a web address, so the URL box sends it to the current engine and stores it
		// as a search.
		typeUrl(a, "天气");
		assertEquals("http://so.360.cn/s?q=" + Uri.encode("天气"), loadedUrl(a));
		// The search box sends even an address to the engine; Uri.encode leaves "example.com" as
		// it is.
		search(a, "example.com");
		assertEquals("http://so.360.cn/s?q=example.com", loadedUrl(a));
		// Each search is kept with its time; an address is not a search.
		typeUrl(a, "example.com");
		assertEquals(2, count(SearchesContract.SEARCHES_URI, "date > 0"));
		assertEquals(1, count(SearchesContract.SEARCHES_URI, "search = '天气'"));
	}

	@Test
	public void closingTheActiveTabSelectsItsNeighbourAndTheLastTabStays() {
		BrowserActivity a = start();
		Tab first = a.getActiveTab();
		a.findViewById(R.id.new_tab).performClick();
		a.findViewById(R.id.new_tab).performClick();
		idle(1000);
		Tab third = a.getActiveTab();
		// With three tabs, the middle one is selected and closed, and its right-hand neighbour,
		// the third tab, becomes active.
		View middle = tabViews(a).getChildAt(1);
		middle.performClick();
		middle.findViewById(R.id.close).performClick();
		idle(1000);
		assertSame(third, a.getActiveTab());
		// Index 1 is now the third tab. Closing it leaves only the first, which becomes active and
		// selected.
		tabViews(a).getChildAt(1).findViewById(R.id.close).performClick();
		idle(1000);
		assertSame(first, a.getActiveTab());
		assertTrue(tabViews(a).getChildAt(0).isSelected());
		// The last tab goes from its page to its home page, and from there asks to exit.
		go(a, "example.com/page");
		View last = tabViews(a).getChildAt(0);
		last.findViewById(R.id.close).performClick();
		assertTrue(home(a).isShown());
		assertEquals(a.getString(R.string.main_home), ((TextView) last.findViewById(R.id.title)).getText().toString());
		last.findViewById(R.id.close).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, tabViews(a).getChildCount());
	}

	@Test
	public void declinedSessionIsDropped() {
		open(view("http://example.com/kept")).pause().stop().destroy();
		BrowserActivity a = open(new Intent()).get();
		// button2 declines the offer, leaving one tab on its home page and nothing for DataCleaner
		// to clear.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertEquals(1, tabViews(a).getChildCount());
		assertTrue(home(a).isShown());
		assertFalse(DataCleaner.getInstance().hasData(a));
	}

	@Test
	public void linksToTheAppStoreOpenTheirPageAndEachPageCountsOnce() {
		BrowserActivity a = start();
		// The UXHelper preference USEHIPCOLLECTION is switched on before the page views are
		// counted.
		a.getSharedPreferences("UXHelper", Context.MODE_PRIVATE).edit().putBoolean("USEHIPCOLLECTION", true).commit();
		go(a, "example.com/page");
		WebView web = web(a);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "zhushou360://app?id=1&url=market://m.example.com/app"));
		assertEquals("http://m.example.com/app", loadedUrl(a));
		assertTrue(client.shouldOverrideUrlLoading(web, "zhushou360://m.example.com/b"));
		assertEquals("http://m.example.com/b", loadedUrl(a));
		String url = "http://example.com/next";
		// A plain http URL is not intercepted; its page callbacks are then played by hand.
		assertFalse(client.shouldOverrideUrlLoading(web, url));
		client.onPageStarted(web, url, null);
		client.doUpdateVisitedHistory(web, url, false);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "下一页");
		assertEquals(3, StatisticsManager.getInstance().getValue(EventKeys.TOTAL_PV));
	}

	/** The page asks its chrome client for a new window; the result is the client's answer. */
	static boolean openWindow(WebView page, WebView.WebViewTransport transport) {
		// The Message targets a main-looper handler, with what 1 and the transport as obj.
		// onCreateWindow is called as a user gesture, not as a dialog, and idle lets any tab it
		// creates settle.
		Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
		boolean made = shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, message);
		idle(1000);
		return made;
	}

	static ActivityController<BrowserActivity> open(Intent intent) {
		// setup runs create, start and resume and makes the window visible. idle then runs what
		// those steps posted.
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		idle(1000);
		return controller;
	}

	static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs each task due by then, including
		// animation frames and delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static ViewGroup tabViews(BrowserActivity a) {
		// The TabBar's first child is the row of tab views, one child per open tab.
		return (ViewGroup) find(a.findViewById(R.id.navigation_header), TabBar.class).getChildAt(0);
	}

	static NavigationView home(BrowserActivity a) {
		return find(a.findViewById(android.R.id.content), NavigationView.class);
	}

	/** Taps the display and waits for the input that takes its place. */
	static UrlInputView showInput(BrowserActivity a, int display, int input) {
		a.findViewById(display).performClick();
		// The tap starts the search box's width animation, and the input is shown only when it
		// ends, so the looper is advanced first.
		idle(1000);
		UrlInputView view = (UrlInputView) a.findViewById(input);
		assertTrue(view.isShown());
		return view;
	}

	/** Types text into the search box and presses the keyboard's action key. */
	static void search(BrowserActivity a, String text) {
		UrlInputView view = showInput(a, R.id.search_display, R.id.search_input);
		view.setText(text);
		// onEditorAction with no KeyEvent makes UrlBar submit the text, as in the typed-URL test.
		view.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle(1000);
	}

	/** Loads a typed address; the engine adds it to the tab's history. */
	static void go(BrowserActivity a, String text) {
		typeUrl(a, text);
		// The WebView keeps no history by itself, so the loaded URL is pushed as an entry that
		// back can return to.
		shadowOf(web(a)).pushEntryToHistory(loadedUrl(a));
	}

	static ContentValues historyValues(String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("title", url);
		return values;
	}

	/** "title|visits" of the url's history row, or null. */
	static String historyRow(Context context, String url) {
		try (Cursor c = context.getContentResolver().query(HistoryContract.HISTORY_URI,
				new String[] { "title", "visits" }, "url=?", new String[] { url }, null)) {
			// Returns null when no row matches; otherwise it returns, for example, "示例网页|1" for
			// that title and one visit. try-with-resources closes the cursor.
			return c.moveToFirst() ? c.getString(0) + "|" + c.getInt(1) : null;
		}
	}
}
