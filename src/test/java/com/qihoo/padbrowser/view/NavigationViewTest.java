/*
 * Tests a tab's home page, which has two screens: a grid of frequent visits and a navigation page
 * of headers and collapsible paragraphs. UI tests locate the NavigationView inside the browser
 * view and act on it with swipes, button taps, long presses on tiles and paragraph toggles. They
 * then check the selected screen, the highlight or the URL the tab loads. Data tests call
 * HistoryManager, NavigationData and UrlInfoStore directly on rows inserted through the content
 * resolver. Grid tiles carry UrlInfo tags, and a null url marks a blank slot. The favicon test
 * relies on the inherited stub server to answer the icon request.
 */
package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.db.HistoryContract;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.navigation.NavigationData;
import com.qihoo.padbrowser.navigation.NavigationHeader;
import com.qihoo.padbrowser.navigation.NavigationLink;
import com.qihoo.padbrowser.navigation.NavigationParagraph;
import com.qihoo.padbrowser.navigation.UrlInfo;
import com.qihoo.padbrowser.navigation.UrlInfoStore;
import com.qihoo.padbrowser.stubs.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page of a tab: its two screens, the frequent-visit grid and the navigation page.
 */
public class NavigationViewTest extends BrowserTestBase {

	private static NavigationView home(BrowserActivity activity) {
		return find(activity.findViewById(R.id.browser_view), NavigationView.class);
	}

	/** The grid's tiles, row by row. */
	private static List<View> tiles(FrequentVisitGridView grid) {
		List<View> tiles = new ArrayList<View>();
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				tiles.add(row.getChildAt(c));
			}
		}
		return tiles;
	}

	private static String title(View tile) {
		return ((TextView) tile.findViewById(R.id.freq_title)).getText().toString();
	}

	private static void touch(BrowserActivity activity, long down, int action, float x, float y) {
		// The event time is offset from the down time by 20 ms per action code. Each event is
		// recycled after dispatch because obtain takes it from a shared pool.
		MotionEvent event = MotionEvent.obtain(down, down + 20 * action, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void buttonsAndSwipeSwitchScreensAndTheHighlightFollows() {
		BrowserActivity activity = start();
		NavigationView home = home(activity);
		View freq = home.findViewById(R.id.btn_freq);
		View nav = home.findViewById(R.id.btn_nav);
		NavigationScroller scroller = find(home, NavigationScroller.class);
		assertTrue(freq.isSelected());
		assertFalse(nav.isSelected());

		// A finger drags the grid two thirds of a page to the left.
		int[] at = new int[2];
		scroller.getLocationInWindow(at);
		float y = at[1] + scroller.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		touch(activity, down, MotionEvent.ACTION_DOWN, at[0] + 1100, y);
		// Eight moves step the finger from x 1000 to 300, so with the down at 1100 the drag covers
		// 800 pixels leftwards before the release.
		for (int x = 1000; x >= 300; x -= 100) {
			touch(activity, down, MotionEvent.ACTION_MOVE, at[0] + x, y);
		}
		touch(activity, down, MotionEvent.ACTION_UP, at[0] + 300, y);
		ShadowLooper.idleMainLooper();
		// Screen 1 is the navigation page. After the swipe its button must be the selected one and
		// the grid's must not.
		assertEquals(1, scroller.getCurScreen());
		assertFalse(freq.isSelected());
		assertTrue(nav.isSelected());

		// The buttons change the current screen at once, so these checks need no looper idling.
		freq.performClick();
		assertEquals(0, scroller.getCurScreen());
		assertTrue(freq.isSelected());
		assertFalse(nav.isSelected());
		nav.performClick();
		assertEquals(1, scroller.getCurScreen());
		assertTrue(nav.isSelected());

		// Once the page has settled on the second screen (Robolectric draws no frames, so the
		// test runs the frame's scroll step), a short slow drag to the right keeps it there.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		scroller.computeScroll();
		// The second screen begins one view width to the right, so a settled scroller has scrollX
		// equal to its width.
		assertEquals(scroller.getWidth(), scroller.getScrollX());
		down = SystemClock.uptimeMillis();
		touch(activity, down, MotionEvent.ACTION_DOWN, at[0] + 600, y);
		// Six moves of 10 pixels, each 100 ms apart, drag 60 pixels over about 600 ms. For
		// example, the sixth move is stamped down + 640. The drag is too short and too slow to
		// flip back to screen 0.
		for (int i = 1; i <= 6; i++) {
			touch(activity, down + 100 * i, MotionEvent.ACTION_MOVE, at[0] + 600 + 10 * i, y);
		}
		touch(activity, down + 700, MotionEvent.ACTION_UP, at[0] + 660, y);
		ShadowLooper.idleMainLooper();
		assertEquals(1, scroller.getCurScreen());
		assertTrue(nav.isSelected());
	}

	@Test
	public void presetsOpenOnTapAndGoAfterConfirm() {
		BrowserActivity activity = start();
		FrequentVisitGridView grid = find(home(activity), FrequentVisitGridView.class);
		List<View> tiles = tiles(grid);
		assertEquals(8, tiles.size());
		// Six presets, newest first, then blank slots that take no taps.
		assertEquals("网易", title(tiles.get(0)));
		assertEquals("新浪", title(tiles.get(5)));
		assertNotNull(((ImageView) tiles.get(5).findViewById(R.id.freq_logo)).getDrawable());
		// Tile 6 is a blank slot: it still has a UrlInfo tag, but its url is null.
		assertNull(((UrlInfo) tiles.get(6).getTag()).url);
		assertFalse(tiles.get(7).findViewById(R.id.freq_item).isClickable());

		// Cancel keeps the tile.
		tiles.get(0).findViewById(R.id.freq_item).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The grid keeps the confirm dialog in activeDialog while it shows. Cancelling with
		// button2 clears it and leaves the tiles unchanged.
		assertSame(dialog, grid.activeDialog);
		dialog.findViewById(R.id.button2).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(grid.activeDialog);
		assertEquals("网易", title(tiles(grid).get(0)));

		tiles.get(0).findViewById(R.id.freq_item).performLongClick();
		dialog = ShadowDialog.getLatestDialog();
		// button1 removes the tile. The presets shift up one place and the last preset slot at
		// index 5 turns blank, so the grid still shows eight tiles.
		dialog.findViewById(R.id.button1).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(grid.activeDialog);
		tiles = tiles(grid);
		assertEquals(8, tiles.size());
		assertEquals("腾讯", title(tiles.get(0)));
		assertNull(((UrlInfo) tiles.get(5).getTag()).url);

		// Tapping a tile loads its URL in the tab and hides the home page behind the web view.
		tiles.get(0).findViewById(R.id.freq_item).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.qq.com", loadedUrl(activity));
		assertTrue(web(activity).isShown());
		assertFalse(grid.isShown());
	}

	@Test
	public void aVisitedSiteWithoutLogoGetsItsFavicon() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 16 by 16 PNG is encoded to bytes. The stub route returns them only for requests with
		// Host logo.example.com and answers 404 otherwise, so the icon must be fetched from the
		// visited site's own host.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] icon = png.toByteArray();
		server.route("/favicon.ico", exchange -> StubServer.reply(exchange,
				"logo.example.com".equals(exchange.getRequestHeaders().getFirst("Host")) ? 200 : 404,
				icon));
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The visit is recorded before the activity starts, so the grid's first tile is this site
		// and it has no logo yet.
		HistoryManager.recordVisit(cr, "http://logo.example.com/news", "新闻", true);

		BrowserActivity activity = start();
		FrequentVisitGridView grid = find(home(activity), FrequentVisitGridView.class);
		View tile = tiles(grid).get(0);
		UrlInfo info = (UrlInfo) tile.getTag();
		assertEquals("http://logo.example.com/news", info.url);
		// The worker fetches the icon through the proxy and hands it to the home page.
		waitFor(() -> !info.logoPath.startsWith("assets/"));
		// The file at the new logo path holds exactly the bytes the server sent.
		assertArrayEquals(icon, Files.readAllBytes(new File(info.logoPath).toPath()));
		assertNotNull(((ImageView) tile.findViewById(R.id.freq_logo)).getDrawable());
		assertTrue(UrlInfoStore.containsUrl(activity, info.url));
		Cursor row = cr.query(HistoryContract.HISTORY_URI, HistoryContract.HISTORY_COLUMNS, "_id=?",
				new String[] { String.valueOf(info.id) }, null);
		assertTrue(row.moveToFirst());
		// The history row with this tile's id must hold the same path in its seventh
		// HISTORY_COLUMNS entry, so the logo is stored as well as shown.
		assertEquals(info.logoPath, row.getString(6));
		row.close();
	}

	@Test
	public void navigationPageOpensLinksAndTogglesParagraphs() {
		BrowserActivity activity = start();
		NavigationView home = home(activity);
		home.findViewById(R.id.btn_nav).performClick();
		ViewGroup container = (ViewGroup) home.findViewById(R.id.page_navigation_container);
		View first = container.getChildAt(0);
		View second = container.getChildAt(1);
		View firstContent = first.findViewById(R.id.navigation_page_paragraph_content);
		View secondContent = second.findViewById(R.id.navigation_page_paragraph_content);
		// The collapsed content height is the baseline. An open paragraph must reach at least
		// twice this height.
		int row = firstContent.getHeight();
		assertTrue(row > 0);

		first.findViewById(R.id.navigation_page_paragraph_title).performClick();
		// The open and close animations run on the main looper, so one simulated second lets them
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(firstContent.getHeight() >= 2 * row);
		assertEquals(R.drawable.navigation_page_paragraph_indicator_open, shadowOf(((ImageView)
				first.findViewById(R.id.navigation_page_paragraph_indicator)).getDrawable()).getCreatedFromResId());
		// Opening another paragraph closes the first.
		second.findViewById(R.id.navigation_page_paragraph_indicator).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(row, firstContent.getHeight());
		assertTrue(secondContent.getHeight() >= 2 * row);
		// A tap on the open paragraph's own view closes it back to the baseline height.
		second.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(row, secondContent.getHeight());

		List paragraphs = NavigationData.getParagraphs(activity);
		((ViewGroup) secondContent).getChildAt(3).performClick();
		assertEquals(((NavigationLink) ((NavigationParagraph) paragraphs.get(1)).links.get(3)).url,
				loadedUrl(activity));

		// A new tab shows the home page again; its header row opens a category.
		activity.findViewById(R.id.new_tab).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(home.isShown());
		((ViewGroup) home.findViewById(R.id.navigation_page_header)).getChildAt(1).performClick();
		assertEquals(((NavigationHeader) NavigationData.getHeaders(activity).get(1)).url,
				loadedUrl(activity));
	}

	/**
	 * Each inserted row uses its url as its title and gets a fixed logo. The new _id is parsed
	 * from the URI that insert returns.
	 */
	private static int insert(ContentResolver cr, String url, int visits, long created, int type) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("title", url);
		values.put("visits", visits);
		values.put("created", created);
		values.put("type", type);
		values.put("logo", "logo.png");
		return (int) ContentUris.parseId(cr.insert(HistoryContract.HISTORY_URI, values));
	}

	/**
	 * A blank slot's null url prints as "null", so the expected strings show blanks in place.
	 */
	private static String urls(List visits) {
		StringBuilder text = new StringBuilder();
		for (Object visit : visits) {
			text.append(((UrlInfo) visit).url).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void frequentVisitsAreOrderedAndPadded() {
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver cr = context.getContentResolver();
		int[] visits = { 5, 1, 3, 3, 1, 1, 1, 1, 1, 1 };
		for (int i = 0; i < 3; i++) {
			insert(cr, "s" + i, visits[i], i * 1000, 1);
		}
		// This row is the newest but has zero visits.
		insert(cr, "none", 0, 9999, 1);
		// Up to 8 rows: the newest row first whatever its visits, then blank slots.
		List list = HistoryManager.getFrequentVisits(context, 5, null);
		// The zero-visit row is left out even though it is newest. The rest follow creation time,
		// not visits: s2 at 2000, s1 at 1000, s0 at 0. By visits the order would be s0, s2, s1.
		// Two blank slots fill the list up to the requested 5.
		assertEquals("s2 s1 s0 null null", urls(list));
		assertEquals("assets/images/freqvisit/blank.png", ((UrlInfo) list.get(4)).logoPath);
		// Above 8 rows: most visits first, then the most recent; no more than asked for.
		for (int i = 3; i < visits.length; i++) {
			insert(cr, "s" + i, visits[i], i * 1000, 1);
		}
		// There are now eleven rows. s0 has 5 visits; s3 and s2 both have 3, and s3 (created 3000)
		// is newer than s2 (2000). Among the one-visit rows s9 (9000) is the newest. The list
		// stops at the 4 asked for.
		assertEquals("s0 s3 s2 s9", urls(HistoryManager.getFrequentVisits(context, 4, null)));
	}

	@Test
	public void removingAFrequentVisitKeepsHistoryButDropsAnUnvisitedPreset() {
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver cr = context.getContentResolver();
		int plain = insert(cr, "plain", 3, 1, 1);
		int preset = insert(cr, "preset", 1, 2, 4);
		int unvisited = insert(cr, "unvisited", 0, 3, 4);
		// Id 9999 matches no inserted row, and removing it must leave the table unchanged.
		for (int id : new int[] { plain, preset, unvisited, 9999 }) {
			HistoryManager.removeFrequentVisit(id, context);
		}
		Cursor rows = cr.query(HistoryContract.HISTORY_URI, HistoryContract.HISTORY_COLUMNS, null, null, "_id");
		// The plain row and the visited preset stay, while the unvisited preset is deleted. Both
		// kept rows then read 0 in their fourth HISTORY_COLUMNS entry and 1 in their eighth.
		assertEquals(2, rows.getCount());
		while (rows.moveToNext()) {
			assertEquals(0, rows.getInt(3));
			assertEquals(1, rows.getInt(7));
		}
		rows.close();
		// With those values changed, neither kept row appears as a frequent visit, so both
		// requested slots are blank.
		assertEquals("null null", urls(HistoryManager.getFrequentVisits(context, 2, null)));
	}

	@Test
	public void paragraphLinksAreParsedFromTitleAtUrl() {
		Context context = RuntimeEnvironment.getApplication();
		List paragraphs = NavigationData.getParagraphs(context);
		String[] titles = context.getResources().getStringArray(R.array.navigation_page_paragraph_title);
		assertEquals(titles.length, paragraphs.size());
		for (int i = 0; i < titles.length; i++) {
			NavigationParagraph paragraph = (NavigationParagraph) paragraphs.get(i);
			assertEquals(i, paragraph.index);
			assertEquals(titles[i], paragraph.title);
			String[] entries = context.getResources().getStringArray(context.getResources()
					.getIdentifier("navigation_page_paragraph_" + (i + 1), "array", context.getPackageName()));
			assertEquals(10, paragraph.links.size());
			for (int j = 0; j < 10; j++) {
				NavigationLink link = (NavigationLink) paragraph.links.get(j);
				assertTrue(link.url.startsWith("http"));
				// Each array entry is "title@url" and must split exactly into the link's two
				// fields.
				assertEquals(entries[j], link.title + "@" + link.url);
			}
		}
	}
}
