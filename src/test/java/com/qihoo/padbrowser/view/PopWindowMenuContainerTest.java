/*
 * Tests the URL bar's popups and the settings they change. The PageScrollRecorder shadow stands in
 * for WebView's pageUp and pageDown in every test here, counting the calls so the page buttons can
 * be checked. Tests open popups through openPopup or menuItem, tap their views, and then read the
 * requested orientation, the window's brightness, layer types, toasts, and values from
 * BrowserSettings and ScreenBrightness. Safe-centre and brightness choices must survive closing
 * and reopening a popup, and a manual brightness must survive into a newly started activity.
 */
package com.qihoo.padbrowser.view;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.AppUtils;
import com.qihoo.padbrowser.dialogs.ScreenBrightness;
import com.qihoo.padbrowser.settings.BrowserSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The URL bar's popups (main menu, safe centre, brightness) and the page buttons the menu turns
 * on.
 */
@Config(shadows = PopWindowMenuContainerTest.PageScrollRecorder.class)
public class PopWindowMenuContainerTest extends BrowserTestBase {

	/** Counts the page scrolls asked of a WebView, which Robolectric does not scroll. */
	@Implements(WebView.class)
	public static class PageScrollRecorder extends ShadowWebView {
		/**
		 * Each WebView gets its own shadow, so these counts belong to one page.
		 */
		int ups;
		int downs;

		@Implementation
		protected boolean pageUp(boolean top) {
			// Returning true reports the scroll as done without moving any content.
			ups++;
			return true;
		}

		@Implementation
		protected boolean pageDown(boolean bottom) {
			downs++;
			return true;
		}
	}

	private static int iconRes(View view, int id) {
		// Reads the resource id the icon's drawable was made from, so a test can compare icon
		// states without comparing bitmaps.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuOpensUnderItsButtonAndAnOutsideTapClosesIt() {
		BrowserActivity activity = start();
		View button = activity.findViewById(R.id.url_menu);
		assertNotNull(openPopup(activity, R.id.url_menu, MainMenuView.class));
		PopWindowMenuContainer popup = popup(activity);
		View arrow = popup.findViewById(R.id.arrow);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// The arrow's centre must match the button's centre within 1 pixel.
		assertEquals(at[0] + button.getWidth() / 2, arrow.getLeft() + arrow.getWidth() / 2, 1);

		// A click on the container itself counts as a tap outside the menu and closes it.
		// Reopening afterwards must work.
		popup.performClick();
		ShadowLooper.idleMainLooper();
		assertNull(popup(activity));
		assertNotNull(openPopup(activity, R.id.url_menu, MainMenuView.class));
	}

	@Test
	public void menuLocksRotationAndTurnsPageButtonsAndNightModeOnAndOff() {
		BrowserActivity activity = start();
		// The first tap locks the screen to landscape and closes the menu. The second tap hands
		// orientation back to the user.
		menuItem(activity, R.id.rotate_screen);
		assertNull(popup(activity));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(activity.getString(R.string.rotate_screen_close), ShadowToast.getTextOfLatestToast());
		menuItem(activity, R.id.rotate_screen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

		View content = activity.findViewById(R.id.browser_view);
		assertNull(find(content, PageScrollBar.class));
		menuItem(activity, R.id.fast_page);
		assertNotNull(find(content, PageScrollBar.class));
		assertEquals(activity.getString(R.string.page_btn_on), ShadowToast.getTextOfLatestToast());
		menuItem(activity, R.id.fast_page);
		assertNull(find(content, PageScrollBar.class));

		// Night mode draws the open tab, and a tab opened after it, through an inverting layer.
		menuItem(activity, R.id.night_mode);
		assertTrue(BrowserSettings.getInstance().isNightMode());
		View first = activity.getActiveTab().getView();
		// Night mode puts the tab's view on a hardware layer. A tab opened while it is on gets one
		// too, and turning it off removes the layer from the first tab.
		assertEquals(View.LAYER_TYPE_HARDWARE, first.getLayerType());
		activity.findViewById(R.id.new_tab).performClick();
		assertEquals(View.LAYER_TYPE_HARDWARE, activity.getActiveTab().getView().getLayerType());
		menuItem(activity, R.id.night_mode);
		assertFalse(BrowserSettings.getInstance().isNightMode());
		assertEquals(View.LAYER_TYPE_NONE, first.getLayerType());
	}

	/** The menu's settings and download items are opened by MainSettingActivityTest and DownloadActivityTest. */
	@Test
	public void menuFeedbackOpensItsPageInANewTab() {
		BrowserActivity activity = start();
		Object firstTab = activity.getActiveTab();
		menuItem(activity, R.id.feedback);
		// The feedback page opens in a newly activated tab, not in the first one.
		assertNotSame(firstTab, activity.getActiveTab());
		assertEquals(AppUtils.getFeedbackUrl(activity), loadedUrl(activity));
		assertNull(popup(activity));
	}

	@Test
	public void pageButtonsScrollTheActivePageAndALongPressRepeatsUntilRelease() {
		// The preference is written before start so the activity builds the page bar from the
		// beginning. commit writes it synchronously.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("page_button", true).commit();
		BrowserActivity activity = start();
		View content = activity.findViewById(R.id.browser_view);
		PageScrollBar bar = find(content, PageScrollBar.class);
		assertSame(content, bar.getParent());
		assertEquals(content.getWidth() - 20, bar.getRight());
		// A frequent visit opens a page.
		((ViewGroup) find(content, FrequentVisitGridView.class).getChildAt(0)).getChildAt(0)
				.findViewById(R.id.freq_item).performClick();
		ShadowLooper.idleMainLooper();
		// The recorder is taken from the active tab's view after a page has opened there, because
		// that view is the one the bar scrolls.
		PageScrollRecorder page = Shadow.extract(activity.getActiveTab().getView());

		bar.findViewById(10000).performClick();
		// One tap on each button gives one down and one up, so view id 10000 pages down and 10001
		// pages up.
		bar.findViewById(10001).performClick();
		assertEquals(1, page.downs);
		assertEquals(1, page.ups);

		bar.findViewById(10000).performLongClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// A long press repeats paging down through tasks posted to the main looper. Up to 20 tasks
		// are run one at a time until the count reaches 4.
		for (int i = 0; i < 20 && page.downs < 4; i++) {
			main.runOneTask();
		}
		assertEquals(4, page.downs);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		for (int i = 0; i < 20; i++) {
			main.runOneTask();
		}
		// After the release, the 20 further tasks add exactly one more page down, from 4 to 5, and
		// then the repeating stops. The up count stays at 1.
		assertEquals(5, page.downs);
		assertEquals(1, page.ups);
	}

	@Test
	public void safeCentreRowsToggleTheirSettingAndIcon() {
		BrowserActivity activity = start();
		SaveCenterView view = openPopup(activity, R.id.url_safe, SaveCenterView.class);
		int[] rows = { R.id.save_1, R.id.save_2, R.id.save_3 };
		int[] icons = { R.id.switch_site_safe, R.id.switch_shopping_safe, R.id.switch_download_safe };
		int[] toasts = { R.string.net_cloud_protected_close, R.string.pay_clouds_protected_close,
				R.string.download_clouds_protected_close };
		// Each of the three rows starts switched on. One tap switches its icon to closed and shows
		// that row's own closing toast.
		for (int i = 0; i < 3; i++) {
			assertEquals(R.drawable.pop_open, iconRes(view, icons[i]));
			view.findViewById(rows[i]).performClick();
			assertEquals(R.drawable.pop_close, iconRes(view, icons[i]));
			assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// A second tap on the third row turns download protection back on and leaves the other two
		// off.
		view.findViewById(R.id.save_3).performClick();
		BrowserSettings settings = BrowserSettings.getInstance();
		assertFalse(settings.isSiteSafeEnabled());
		assertFalse(settings.isShoppingSafeEnabled());
		assertTrue(settings.isDownloadSafeEnabled());

		// Taps inside the popup leave it open; a new one shows the kept states.
		assertNotNull(popup(activity));
		// Closing and reopening builds a new view, which must read the kept settings rather than
		// the defaults.
		popup(activity).performClick();
		view = openPopup(activity, R.id.url_safe, SaveCenterView.class);
		assertEquals(R.drawable.pop_close, iconRes(view, R.id.switch_site_safe));
		assertEquals(R.drawable.pop_open, iconRes(view, R.id.switch_download_safe));
	}

	@Test
	public void brightnessFollowsTheSliderWithinBoundsAndIsKept() {
		BrowserActivity activity = start();
		BrightnessView view = openPopup(activity, R.id.url_brightness, BrightnessView.class);
		assertTrue(view.autoCheckBox.isChecked());
		assertFalse(view.seekBar.isEnabled());

		view.autoCheckBox.performClick();
		assertFalse(view.autoCheckBox.isChecked());
		assertTrue(view.seekBar.isEnabled());
		assertFalse(ScreenBrightness.isAutoBrightnessEnabled(activity));
		// The slider spans 30 to 255, so the screen never goes dark.
		int[][] cases = { { 70, 100 }, { 0, 30 }, { 1000, 255 } };
		for (int[] c : cases) {
			view.seekBar.setProgress(c[0]);
			assertEquals(c[1] / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6f);
			assertEquals(c[1], ScreenBrightness.getBrightnessValue(activity));
		}

		// Auto again: the system decides and the slider is ignored.
		view.autoCheckBox.performClick();
		assertFalse(view.seekBar.isEnabled());
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				activity.getWindow().getAttributes().screenBrightness, 1e-6f);
		// While auto is on, moving the slider leaves the stored value at its last manual setting,
		// 255.
		view.seekBar.setProgress(10);
		assertEquals(255, ScreenBrightness.getBrightnessValue(activity));

		popup(activity).performClick();
		view = openPopup(activity, R.id.url_brightness, BrightnessView.class);
		assertTrue(view.autoCheckBox.isChecked());
		// On reopening, auto is still checked and the slider sits at 225, which is 255 minus the
		// offset of 30.
		assertEquals(225, view.seekBar.getProgress());
	}

	@Test
	public void manualBrightnessIsAppliedAtTheNextStart() {
		BrightnessView view = openPopup(start(), R.id.url_brightness, BrightnessView.class);
		view.autoCheckBox.performClick();
		view.seekBar.setProgress(70);
		// The second start builds a new activity, which reads the stored manual value: progress 70
		// gives 100, so the window brightness is 100/255.
		assertEquals(100 / 255f, start().getWindow().getAttributes().screenBrightness, 1e-6f);
	}
}
