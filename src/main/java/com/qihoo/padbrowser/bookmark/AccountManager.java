package com.qihoo.padbrowser.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.AlipayRequestFactory;
import com.qihoo.padbrowser.dialogs.Logger;
import com.qihoo.padbrowser.dialogs.StreamUtils;
import com.qihoo.padbrowser.items.IconLabel;
import com.qihoo.padbrowser.items.TitledQuery;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * The account. It speaks to the account server at R.string.account_server_url: login.php and
 * register.php take the form fields username and password (and after a captcha code and label)
 * and answer key=value lines code, msg and, for a login, Q, T and qid; captcha.php answers an
 * image with its label in the Label header. The logged-in user is a TitledQuery (url = user name,
 * query/title = the Q/T cookies, source = qid), saved in the "account" preferences so the user
 * stays logged in.
 */
public class AccountManager {
	private static AccountManager instance;
	private Context context;
	/** The logged-in user, null when logged out. */
	private TitledQuery userInfo;
	/** The last successful login, not yet in force until its favourites are downloaded. */
	private TitledQuery lastLogin;
	private final List<LoginStateListener> listeners = new ArrayList<LoginStateListener>();

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/** Restores the saved login. BookmarkSessionManager.init calls it. */
	public void init(Context c) {
		context = c.getApplicationContext();
		SharedPreferences prefs = prefs();
		if (prefs.contains("qid")) {
			userInfo = new TitledQuery(prefs.getString("username", ""), "", prefs.getString("Q", ""),
					prefs.getString("T", ""), prefs.getString("qid", ""));
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	public boolean isLoggedIn() {
		return userInfo != null;
	}

	/** The name of the logged-in user, or of the last one, or "". */
	public String getUserName() {
		return prefs().getString("username", "");
	}

	TitledQuery getUserInfo() {
		return userInfo;
	}

	/**
	 * Puts a login in force and saves it. Null stands for the last successful login, which
	 * LoginResultCallback puts in force once the account's favourites are downloaded.
	 */
	public void setUserInfo(TitledQuery info) {
		userInfo = info != null ? info : lastLogin;
		prefs().edit().putString("username", userInfo.getUrl()).putString("Q", userInfo.getQuery())
				.putString("T", userInfo.getTitle()).putString("qid", userInfo.getSource()).commit();
		for (LoginStateListener listener : listeners) {
			listener.onLogin();
		}
	}

	/** The user name is kept to fill in the next login. */
	public void logout() {
		userInfo = null;
		prefs().edit().remove("Q").remove("T").remove("qid").commit();
		for (LoginStateListener listener : listeners) {
			listener.onLogout();
		}
	}

	public void addLoginListener(LoginStateListener listener) {
		listeners.add(listener);
		if (isLoggedIn()) {
			listener.onLoginChecked();
		}
	}

	/** Fetches a captcha image and its label, or null. Blocks: call it off the UI thread. */
	public IconLabel getVerifyCode() {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.account_server_url)
					+ "captcha.php").openConnection();
			in = conn.getInputStream();
			return new IconLabel(BitmapFactory.decodeStream(in), conn.getHeaderField("Label"));
		} catch (Exception e) {
			Logger.logDebugThrowable("AccountManager", "captcha", e);
			return null;
		} finally {
			StreamUtils.close(in);
		}
	}

	/**
	 * Logs in (type 1) or registers (type 2) with args user name, password[, code, label]. Blocks:
	 * AccountRequest runs it off the UI thread.
	 */
	TitledQuery request(int type, String[] args) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("username", args[0]);
		fields.put("password", args[1]);
		if (args.length > 3) {
			fields.put("code", args[2]);
			fields.put("label", args[3]);
		}
		TitledQuery result = new TitledQuery();
		result.setUrl(args[0]);
		result.setTag(args[1]);
		try {
			Properties reply = new Properties();
			reply.load(new StringReader(AlipayRequestFactory.readResponse(AlipayRequestFactory.request(context,
					context.getString(R.string.account_server_url) + (type == 1 ? "login.php" : "register.php"),
					fields, null), true)));
			result.setLevel(Integer.parseInt(reply.getProperty("code")));
			result.setSummary(reply.getProperty("msg"));
			result.setQuery(reply.getProperty("Q"));
			result.setTitle(reply.getProperty("T"));
			result.setSource(reply.getProperty("qid"));
		} catch (SocketTimeoutException e) {
			result.setLevel(ErrorCode.REQUEST_TIMEOUT);
			result.setSummary(context.getString(R.string.request_time_out));
		} catch (Exception e) {
			Logger.logDebugThrowable("AccountManager", "request " + type, e);
			result.setLevel(ErrorCode.NET_ERROR);
			result.setSummary(context.getString(R.string.net_error));
		}
		if (type == 1 && result.getLevel() == 0) {
			lastLogin = result;
		}
		return result;
	}
}
