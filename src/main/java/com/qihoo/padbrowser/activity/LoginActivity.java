/*
 * Logs the user in from a popup form. login checks the name and password, then sends an
 * AccountRequest of type 1; when a code is typed, it adds that code and the label of the last
 * fetched image. onAuthResult handles the reply. Results 5010 and 5011 reveal the verification row
 * and fetch a new image through VerifyCodeTask. Other nonzero results show the reply's text, and 0
 * starts an AsyncRequest whose outcome LoginResultCallback handles. RegisterActivity is started
 * for a result, so a new account can fill this form on return.
 */
package com.qihoo.padbrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.bookmark.AccountRequest;
import com.qihoo.padbrowser.bookmark.AsyncRequest;
import com.qihoo.padbrowser.bookmark.AuthCallback;
import com.qihoo.padbrowser.bookmark.TaskCallback;
import com.qihoo.padbrowser.dialogs.AppUtils;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.items.IconLabel;
import com.qihoo.padbrowser.items.TitledQuery;

public class LoginActivity extends Activity implements OnClickListener, OnEditorActionListener, AuthCallback {
	
	private EditText userNameInput;
	/**
	 * Package-private so VerifyCodeTask can clear the code field and move focus away from the
	 * password field.
	 */
	EditText passwordInput;
	EditText verifyCodeInput;
	
	private View verifyCodeLayout;
	
	/**
	 * Set by VerifyCodeTask. While it is null, login sends an empty label with a typed code.
	 */
	IconLabel verifyCode;
	
	private TaskCallback loginCallback = new LoginResultCallback(this);
	
	private void initViews() {
		this.userNameInput = (EditText) this.findViewById(R.id.user_name);
		this.passwordInput = (EditText) this.findViewById(R.id.user_pass);
		this.passwordInput.setOnEditorActionListener(this);
		this.verifyCodeInput = (EditText) this.findViewById(R.id.verify_code);
		this.verifyCodeInput.setOnEditorActionListener(this);
		this.userNameInput.setText(AccountManager.getInstance().getUserName());
		this.findViewById(R.id.login).setOnClickListener(this);
		this.findViewById(R.id.register).setOnClickListener(this);
		
		this.verifyCodeLayout = findViewById(R.id.verification_code);
		this.findViewById(R.id.refresh_code).setOnClickListener(this);

		this.findViewById(R.id.cancel).setOnClickListener(this);
		this.findViewById(R.id.get_pass).setOnClickListener(this);
	}

	private boolean login() {
		// Values are trimmed, so input of only spaces counts as empty and is rejected with a toast
		// before any request.
		String userName = this.userNameInput.getText().toString().trim();
		String password = this.passwordInput.getText().toString().trim();
		String verifyCodeStr = this.verifyCodeInput.getText().toString().trim();
		
		boolean handled = false;
		if (TextUtils.isEmpty(userName)) {
			ToastHelper.getInstance().show(this, R.string.input_username);
		} else if (TextUtils.isEmpty(password)) {
			ToastHelper.getInstance().show(this, R.string.input_password);
		} else {
			AccountRequest loginRequest;
			if (TextUtils.isEmpty(verifyCodeStr)) {
				loginRequest = new AccountRequest(1, userName, password);
			} else {
				String verifyCodeName = verifyCode == null ? "" : verifyCode.getLabel();
				loginRequest = new AccountRequest(1, userName, password, verifyCodeStr, verifyCodeName);
			}
			loginRequest.setAuthCallback(LoginActivity.this);
			loginRequest.execute();
			handled = true;
		}
		// The click is counted even when validation fails and no request is made.
		StatisticsManager.getInstance().record(EventKeys.LOGIN_CLICK_LOGIN, 1);
		return handled;
	}

	private void refreshVerifyCode() {
		new VerifyCodeTask(this).execute(new Void[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Filled from the extras RegisterActivity sets after a successful sign-up. Any other
			// result code, such as a cancelled registration, leaves the form untouched.
			userNameInput.setText(data.getStringExtra("username"));
			passwordInput.setText(data.getStringExtra("password"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The button is disabled only while this handler runs. It is enabled again before any
		// request started here has finished.
		v.setEnabled(false);
		switch (v.getId()) {
		
		case R.id.cancel:
			StatisticsManager.getInstance().record(EventKeys.LOGIN_CANCEL, 1);
			this.finish();
			break;

		case R.id.register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			registerIntent.putExtra("string", "LoginActivity");
			startActivityForResult(registerIntent, 0);
			StatisticsManager.getInstance().record(EventKeys.LOGIN_CLICK_REGISTER, 1);
			break;

		case R.id.login:
			login();
			break;
			
		case R.id.refresh_code:
			refreshVerifyCode();
			break;
			
		case R.id.get_pass:
			AppUtils.openUrl(this, getString(R.string.url_recover_password));
			this.finish();
			StatisticsManager.getInstance().record(EventKeys.LOGIN_FORGOT_ACCOUNT_OR_PASSWORD, 1);
			break;

		}
		v.setEnabled(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_window_login);
		initViews();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			return login();
		}
		return false;
	}

	@Override
	public void onAuthStart() {
	}

	@Override
	public void onAuthResult(TitledQuery result) {
		int resultID = result.getLevel();
		// Both codes show the verification row and fetch a new image. They differ only in whether
		// the fetch starts before or after the toast.
		if (resultID == 5010) {
			refreshVerifyCode();
			verifyCodeLayout.setVisibility(View.VISIBLE);
			ToastHelper.getInstance().show(this, result.getSummary());
		} else if (resultID == 5011) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
			ToastHelper.getInstance().show(this, result.getSummary());
			refreshVerifyCode();
		} else if (resultID != 0) {
			ToastHelper.getInstance().show(this, result.getSummary());
		} else if (resultID == 0) {
			// Success hands the reply's url, describe() text and source to a second request. The
			// popup closes only when loginCallback receives result 0, 1 or 2.
			AsyncRequest task = new AsyncRequest(1, 
							result.getUrl(), result.describe(), result.getSource());
			task.setCallback(loginCallback);
			task.execute();
		}
	}

}
