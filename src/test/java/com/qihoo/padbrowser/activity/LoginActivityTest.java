/*
 * Drives the account screens against the stub account service: login with its input checks, the
 * captcha that follows a failed attempt, the password-recovery link, and registration with its
 * result handed back to login. The static helpers build screens with Robolectric, type into
 * fields, click and idle the main looper, and wait until a screen finishes. Other tests reuse
 * these helpers to register and log in a fresh user.
 */
package com.qihoo.padbrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.dialogs.FileHasher;
import com.qihoo.padbrowser.stubs.AccountService;
import com.qihoo.padbrowser.view.BookmarkPanelHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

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

	@Test
	public void logInFromBookmarkPanelAndStayLoggedIn() throws Exception {
		BrowserActivity browser = start();
		String user = newUser();
		register(user, "secret1");
		BookmarkPanelHost panel = openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class);
		LoginActivity login = openLogin(browser, panel);
		// Empty fields are rejected in order, name first and then password. Each toast is already
		// there after idling, with no waiting needed.
		click(login, R.id.login);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_name, user);
		click(login, R.id.login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.user_pass, "secret1");
		click(login, R.id.login);
		// The login reply comes from background work, so the test idles until the screen finishes
		// instead of asserting right after the click.
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AccountManager.getInstance().isLoggedIn());
		assertEquals("已登录", text(panel, R.id.username));
		// The account's favourites database sits in the bookmark directory, named by the md5 of
		// the user name.
		assertTrue(new File(browser.getDir("bookmark", Context.MODE_PRIVATE), "demo_online_bookmark." + FileHasher.md5(user) + ".db").isFile());

		// Dropping the singletons acts like a new process, so the login must still hold after a
		// fresh start and cannot live only in the singletons.
		resetSingletons();
		BrowserActivity again = start();
		assertTrue(AccountManager.getInstance().isLoggedIn());
		BookmarkPanelHost favourites = openPopup(again, R.id.url_bookmark, BookmarkPanelHost.class);
		assertEquals("已登录", text(favourites, R.id.username));
	}

	@Test
	public void captchaAfterFailedLoginIsShownAndSent() {
		BrowserActivity browser = start();
		String user = newUser();
		register(user, "secret1");
		LoginActivity login = openLogin(browser, openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class));
		View codeRow = login.findViewById(R.id.verification_code);
		type(login, R.id.user_name, user);
		type(login, R.id.user_pass, "wrong12");
		click(login, R.id.login);
		// The first wrong password gives an error toast but does not show a captcha row yet.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, codeRow.getVisibility());

		// The next attempt, even with the right password, is answered with a captcha request. The
		// captcha shows as a visible row whose image is the captcha's own bitmap.
		type(login, R.id.user_pass, "secret1");
		click(login, R.id.login);
		waitFor(() -> login.verifyCode != null);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, codeRow.getVisibility());
		ImageView image = login.findViewById(R.id.verify_img);
		assertSame(login.verifyCode.getIcon(), ((BitmapDrawable) image.getDrawable()).getBitmap());

		// A wrong code brings a new captcha, seen as a changed label, together with an error
		// toast. The stub's latest code then lets the login pass.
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
		LoginActivity login = openLogin(browser, openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class));
		// Recovery closes login and starts the browser. The extra idle lets the new browser load
		// the recovery URL before it is read.
		click(login, R.id.get_pass);
		assertTrue(login.isFinishing());
		BrowserActivity page = follow(login, BrowserActivity.class).get();
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.url_recover_password), loadedUrl(page));
	}

	@Test
	public void registerChecksInputAndReturnsAccountToLogin() {
		BrowserActivity browser = start();
		LoginActivity login = openLogin(browser, openPopup(browser, R.id.url_bookmark, BookmarkPanelHost.class));
		click(login, R.id.register);
		// Register is started for a result, so the test builds it from that intent and later feeds
		// its result back to login.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, asked.intent).setup().get();
		// Input checks run in order: empty name, then empty password, then a repeat password that
		// differs.
		click(register, R.id.register);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		String user = newUser();
		type(register, R.id.user_name, user);
		click(register, R.id.register);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.user_pass, "secret1");
		type(register, R.id.user_re_pass, "secret2");
		click(register, R.id.register);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.user_re_pass, "secret1");
		click(register, R.id.register);
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Handing the result back fills login's name and password fields from the result intent.
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals(user, text(login.getWindow().getDecorView(), R.id.user_name));
		assertEquals("secret1", text(login.getWindow().getDecorView(), R.id.user_pass));

		// Registering the same name a second time fails with a toast, and the screen stays open.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.user_name, user);
		type(again, R.id.user_pass, "secret1");
		type(again, R.id.user_re_pass, "secret1");
		click(again, R.id.register);
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	/** A user name no earlier test has taken on the stub server. */
	public static String newUser() {
		return "u" + System.nanoTime();
	}

	/** Registers as a user does on the register screen. */
	public static void register(String user, String password) {
		// Built without an intent because no caller waits for its result. Waiting for it to finish
		// means the account exists before the caller logs in.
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

	/**
	 * The panel's login row starts the login screen from the browser; follow checks its class and
	 * builds it.
	 */
	static LoginActivity openLogin(BrowserActivity browser, BookmarkPanelHost panel) {
		panel.findViewById(R.id.login_accout).performClick();
		return follow(browser, LoginActivity.class).get();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Idles the main looper after the click so posted work and toasts are done before the caller
	 * asserts. Replies from background work still need waitFor.
	 */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Takes a view rather than an activity, so it also reads fields in panels shown in popups.
	 */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
