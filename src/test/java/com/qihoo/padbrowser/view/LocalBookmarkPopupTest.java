/*
 * Tests the bookmark popup opened from the URL bar. Each test starts a browser activity, seeds
 * local bookmarks through HistoryManager or a loaded page, and opens the panel with openPopup. It
 * then reads the list rows by title through HistoryPanelTest's helpers. A row tap loads its
 * bookmark in the current tab and closes the popup, a delete waits on a confirm dialog, and adding
 * the current page goes through AddToFavActivity. Saving there refreshes the open panel and later
 * rejects the same URL. List refreshes happen asynchronously, so they are awaited with waitFor
 * rather than asserted at once.
 */
package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.activity.AddToFavActivity;
import com.qihoo.padbrowser.db.HistoryManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.qihoo.padbrowser.view.HistoryPanelTest.pageLoads;
import static com.qihoo.padbrowser.view.HistoryPanelTest.row;
import static com.qihoo.padbrowser.view.HistoryPanelTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalBookmarkPopupTest extends BrowserTestBase {

	private static ListView bookmarkList(BookmarkPanelHost host) {
		return (ListView) host.findViewById(R.id.list);
	}

	/** Two local bookmarks, and the bookmark panel listing them newest first. */
	private static BookmarkPanelHost twoBookmarks(BrowserActivity activity) throws Exception {
		HistoryManager.addBookmark(activity, "Old", "http://old.example.com/");
		// The list is ordered newest first, so the two saves must not share a millisecond. Without
		// the pause "Old" and "New" could tie and the expected order would not be decided.
		Thread.sleep(2);
		HistoryManager.addBookmark(activity, "New", "http://new.example.com/");
		BookmarkPanelHost host = openPopup(activity, R.id.url_bookmark, BookmarkPanelHost.class);
		ListView list = bookmarkList(host);
		waitFor(() -> titles(list).equals(Arrays.asList("New", "Old")));
		return host;
	}

	@Test
	public void localBookmarkOpensInCurrentTab() throws Exception {
		BrowserActivity activity = start();
		// "Old" is the second row. Picking it by title rather than position checks that the tap
		// loads that row's own URL.
		row(bookmarkList(twoBookmarks(activity)), "Old").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://old.example.com/", loadedUrl(activity));
		assertNull(popup(activity));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		BrowserActivity activity = start();
		BookmarkPanelHost host = twoBookmarks(activity);
		ListView list = bookmarkList(host);
		// The manager button puts the rows into edit mode, where each row shows a delete button.
		// Idling the looper lets that change reach the rows before one is tapped.
		host.findViewById(R.id.manager).performClick();
		ShadowLooper.idleMainLooper();
		row(list, "Old").findViewById(R.id.delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog is showing but not yet answered, so both rows must still be listed. The tap
		// alone deletes nothing.
		assertEquals(2, list.getAdapter().getCount());
		dialog.findViewById(R.id.button1).performClick();
		waitFor(() -> titles(list).equals(Collections.singletonList("New")));
	}

	@Test
	public void addCurrentPageSavesOnceAndRefreshesPanel() throws Exception {
		BrowserActivity activity = start();
		typeUrl(activity, "www.example.com/a");
		pageLoads(activity, "Example A");
		BookmarkPanelHost host = openPopup(activity, R.id.url_bookmark, BookmarkPanelHost.class);
		ListView list = bookmarkList(host);
		host.findViewById(R.id.add_current_page).performClick();
		// follow returns the AddToFavActivity that the tap started. Its url field must already
		// hold the page loaded above.
		AddToFavActivity add = follow(activity, AddToFavActivity.class).get();
		assertEquals("http://www.example.com/a", ((EditText) add.findViewById(R.id.url)).getText().toString());
		((EditText) add.findViewById(R.id.title)).setText("My page");
		add.findViewById(R.id.add_to_fav).performClick();
		// A successful save finishes the add screen.
		assertTrue(add.isFinishing());
		waitFor(() -> titles(list).equals(Collections.singletonList("My page")));
		// TabChangeReceiver got the broadcast: it let go of itself.
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof TabChangeReceiver);
		}

		// The same page again: the panel refuses it, and so does the add screen if it is reached.
		ShadowToast.reset();
		// The current page is now a bookmark, so the panel answers with the fav_exist toast and
		// starts no add screen.
		host.findViewById(R.id.add_current_page).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		String exists = activity.getString(R.string.fav_exist);
		assertEquals(exists, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The add screen is rebuilt from the first visit's intent, so its own duplicate check runs
		// without the panel's check in front.
		add = Robolectric.buildActivity(AddToFavActivity.class, add.getIntent()).setup().get();
		add.findViewById(R.id.add_to_fav).performClick();
		assertEquals(exists, ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		// Even after the queued work has run, the panel still lists one row: the refused save
		// stored nothing.
		assertEquals(1, list.getAdapter().getCount());
	}
}
