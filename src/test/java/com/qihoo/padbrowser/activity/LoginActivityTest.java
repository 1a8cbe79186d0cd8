package com.qihoo.padbrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.bookmark.BookmarkSessionManager;
import com.qihoo.padbrowser.dialogs.FileHasher;
import com.qihoo.padbrowser.stubs.AccountService;
import com.qihoo.padbrowser.view.BookmarkPanelHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, captcha, password recovery and registration, from the bookmark panel's login row. Its
 * static helpers serve the other account tests too.
 */
public class LoginActivityTest extends BrowserTestBase {

	@Before
	@After
	public void forgetAccount() throws Exception {
		resetAccount();
	}

	@Test
	public void logInFromBookmarkPanelAndStayLoggedIn() throws Exception {
		BrowserActivity browser = start();
		String user = newUser();
		register(user, "secret1");
		BookmarkPanelHost panel = openBookmarks(browser);
		LoginActivity login = openLogin(browser, panel);
		click(login, R.id.login);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_name, user);
		click(login, R.id.login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_pass, "secret1");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AccountManager.getInstance().isLoggedIn());
		assertEquals("已登录", text(panel, R.id.username));
		assertTrue(new File(browser.getDir("bookmark", 0), "demo_online_bookmark." + FileHasher.md5(user) + ".db").isFile());

		resetAccount();
		BrowserActivity again = start();
		assertTrue(AccountManager.getInstance().isLoggedIn());
		BookmarkPanelHost favourites = openBookmarks(again);
		assertEquals("已登录", text(favourites, R.id.username));
	}

	@Test
	public void captchaAfterFailedLoginIsShownAndSent() throws Exception {
		BrowserActivity browser = start();
		String user = newUser();
		register(user, "secret1");
		LoginActivity login = openLogin(browser, openBookmarks(browser));
		View codeRow = login.findViewById(R.id.verification_code);
		type(login, R.id.user_name, user);
		type(login, R.id.user_pass, "wrong12");
		click(login, R.id.login);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, codeRow.getVisibility());

		type(login, R.id.user_pass, "secret1");
		click(login, R.id.login);
		waitFor(() -> login.verifyCode != null);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, codeRow.getVisibility());
		ImageView image = login.findViewById(R.id.verify_img);
		assertSame(login.verifyCode.getIcon(), ((BitmapDrawable) image.getDrawable()).getBitmap());

		String label = login.verifyCode.getLabel();
		type(login, R.id.verify_code, "0000");
		click(login, R.id.login);
		waitFor(() -> !label.equals(login.verifyCode.getLabel()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.verify_code, AccountService.latestCaptchaCode());
		click(login, R.id.login);
		waitFor(login::isFinishing);
		assertTrue(AccountManager.getInstance().isLoggedIn());
	}

	@Test
	public void recoverPasswordOpensItsPageInBrowser() {
		BrowserActivity browser = start();
		LoginActivity login = openLogin(browser, openBookmarks(browser));
		click(login, R.id.get_pass);
		assertTrue(login.isFinishing());
		Intent intent = shadowOf(login).getNextStartedActivity();
		BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.url_recover_password),
				shadowOf((WebView) page.getActiveTab()).getLastLoadedUrl());
	}

	@Test
	public void registerChecksInputAndReturnsAccountToLogin() throws Exception {
		BrowserActivity browser = start();
		LoginActivity login = openLogin(browser, openBookmarks(browser));
		click(login, R.id.register);
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, asked.intent).setup().get();
		click(register, R.id.register);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		String user = newUser();
		type(register, R.id.user_name, user);
		click(register, R.id.register);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.user_pass, "12345");
		click(register, R.id.register);
		assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
		type(register, R.id.user_pass, "secret1");
		type(register, R.id.user_re_pass, "secret2");
		click(register, R.id.register);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.user_re_pass, "secret1");
		click(register, R.id.register);
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals(user, text(login.getWindow().getDecorView(), R.id.user_name));
		assertEquals("secret1", text(login.getWindow().getDecorView(), R.id.user_pass));

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.user_name, user);
		type(again, R.id.user_pass, "secret1");
		type(again, R.id.user_re_pass, "secret1");
		click(again, R.id.register);
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	/** Forgets the app's singletons, as when its process ends. */
	public static void resetAccount() throws Exception {
		Field instance = AccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		BookmarkSessionManager.getInstance().release();
	}

	/** A user name no earlier test has taken on the stub server. */
	public static String newUser() {
		return "u" + System.nanoTime();
	}

	/** Registers as a user does on the register screen. */
	public static void register(String user, String password) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.user_name, user);
		type(register, R.id.user_pass, password);
		type(register, R.id.user_re_pass, password);
		click(register, R.id.register);
		waitFor(register::isFinishing);
	}

	/** Logs in from the panel's login row and waits until the login screen closes. */
	public static void logIn(BrowserActivity browser, BookmarkPanelHost panel, String user, String password) {
		LoginActivity login = openLogin(browser, panel);
		type(login, R.id.user_name, user);
		type(login, R.id.user_pass, password);
		click(login, R.id.login);
		waitFor(login::isFinishing);
	}

	/** Taps the URL bar's bookmark button and returns the panel it shows. */
	public static BookmarkPanelHost openBookmarks(BrowserActivity browser) {
		browser.findViewById(R.id.url_bookmark).performClick();
		ShadowLooper.idleMainLooper();
		ShadowWindowManagerImpl windows = Shadow.extract(browser.getWindowManager());
		for (View window : windows.getViews()) {
			BookmarkPanelHost panel = find(window, BookmarkPanelHost.class);
			if (panel != null) {
				return panel;
			}
		}
		throw new AssertionError("no bookmark panel");
	}

	static LoginActivity openLogin(BrowserActivity browser, BookmarkPanelHost panel) {
		panel.findViewById(R.id.login_accout).performClick();
		Intent intent = shadowOf(browser).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lets the main looper run, for up to 20 s, until the background work is done. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
