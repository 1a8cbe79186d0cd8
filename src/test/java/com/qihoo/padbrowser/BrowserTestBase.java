package com.qihoo.padbrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.bookmark.BookmarkSessionManager;
import com.qihoo.padbrowser.dialogs.FaviconLoader;
import com.qihoo.padbrowser.stubs.StubServer;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.view.MainMenuView;
import com.qihoo.padbrowser.view.PopWindowMenuContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a tablet screen with the stub server as the platform proxy and the first
 * run's agreement already accepted; start() opens the browser as the launcher does. The helpers
 * below are shared by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class BrowserTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("SHOWUSERAGREEMENT", false).commit();
	}

	@After
	public void endProcess() throws InterruptedException {
		resetSingletons();
	}

	protected BrowserActivity start() {
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/**
	 * Forgets the app's singletons that keep state (the statistics opt-in, the account, the
	 * background worker), as when its process ends; Robolectric keeps them from one test to the next.
	 */
	protected static void resetSingletons() throws InterruptedException {
		ReflectionHelpers.setStaticField(StatisticsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
		BookmarkSessionManager.getInstance().release();
		FaviconLoader loader = ReflectionHelpers.getStaticField(FaviconLoader.class, "instance");
		if (loader != null) {
			// The work left on the worker writes to this test's app, not to the next one's.
			Looper worker = ((Handler) ReflectionHelpers.getField(loader, "worker")).getLooper();
			CountDownLatch done = new CountDownLatch(1);
			new Handler(worker).post(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			worker.quit();
			ReflectionHelpers.setStaticField(FaviconLoader.class, "instance", null);
		}
	}

	/** Idles the main looper until done holds, while background work runs; at most 20 s. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		for (ShadowLooper.idleMainLooper(); !done.getAsBoolean(); ShadowLooper.idleMainLooper()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			LockSupport.parkNanos(10000000);
		}
	}

	/** Builds the activity that <code>from</code> started last, as Android would; it must be of the type. */
	protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The views of the type under view, depth first. */
	protected static <T extends View> List<T> findAll(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** The first view of the type under view, or null. */
	protected static <T extends View> T find(View view, Class<T> type) {
		List<T> found = findAll(view, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The popup in the browser's window, or null while none is shown. */
	protected static PopWindowMenuContainer popup(BrowserActivity browser) {
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(browser.getWindowManager())).getViews()) {
			if (root instanceof PopWindowMenuContainer) {
				return (PopWindowMenuContainer) root;
			}
		}
		return null;
	}

	/** Taps a URL-bar button and returns the view of the type in the popup it opens. */
	protected static <T extends View> T openPopup(BrowserActivity browser, int button, Class<T> type) {
		browser.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		return find(popup(browser), type);
	}

	/** Opens the main menu and taps its item. */
	protected static void menuItem(BrowserActivity browser, int item) {
		openPopup(browser, R.id.url_menu, MainMenuView.class).findViewById(item).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types text into the URL bar and presses Go, as a user opens an address. */
	protected static void typeUrl(BrowserActivity browser, String text) {
		browser.findViewById(R.id.url_display).performClick();
		TextView input = (TextView) browser.findViewById(R.id.url_input);
		input.setText(text);
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		ShadowLooper.idleMainLooper();
	}

	/** The page view of the active tab. */
	protected static WebView web(BrowserActivity browser) {
		return (WebView) browser.getActiveTab().getView();
	}

	/** The URL the active tab was last asked to load. */
	protected static String loadedUrl(BrowserActivity browser) {
		return shadowOf(web(browser)).getLastLoadedUrl();
	}

	protected static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The number of rows at uri that match where. */
	protected static int count(Uri uri, String where) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null)) {
			return c.getCount();
		}
	}
}
