/*
 * Creates an account from a name, a password and the repeated password. register checks the name,
 * then both password fields, through InputValidator. Only when both checks pass does it send an
 * AccountRequest of type 2 with this activity as callback. onAuthResult toasts network and timeout
 * errors or the reply's message. On result 0 it returns the reply's url and tag as "username" and
 * "password" extras with RESULT_OK, which LoginActivity copies into its form.
 */
package com.qihoo.padbrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.AccountRequest;
import com.qihoo.padbrowser.bookmark.AuthCallback;
import com.qihoo.padbrowser.bookmark.ErrorCode;
import com.qihoo.padbrowser.dialogs.InputValidator;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.items.TitledQuery;

public class RegisterActivity extends Activity implements OnClickListener, OnEditorActionListener, AuthCallback {

	private EditText userNameInput;
	private EditText passwordInput;
	private EditText repeatPasswordInput;

	private void initViews() {
		this.userNameInput = (EditText) this.findViewById(R.id.user_name);
		this.passwordInput = (EditText) this.findViewById(R.id.user_pass);
		this.repeatPasswordInput = (EditText) this.findViewById(R.id.user_re_pass);
		// Done submits only from the repeat-password field; the other fields have no editor
		// listener here.
		this.repeatPasswordInput.setOnEditorActionListener(this);

		this.findViewById(R.id.register).setOnClickListener(this);
		this.findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * Returns true once validation passes and the request is sent, not when registration succeeds;
	 * onEditorAction uses this to consume the Done key. A bad name stops the method before the
	 * passwords are checked.
	 */
	private boolean register() {
		boolean successed = false;
		// The confirm event is counted before validation, on every attempt.
		StatisticsManager.getInstance().record(EventKeys.REGISTER_CONFIRM, 1);
		String userName = this.userNameInput.getText().toString().trim();
		String password = this.passwordInput.getText().toString().trim();
		String repeatPassword = this.repeatPasswordInput.getText().toString().trim();

		boolean nameValid = InputValidator.validateUserName(userName, this);
		if (nameValid) {
			boolean passwordValid = InputValidator.validatePassword(password, repeatPassword, this);
			if (passwordValid) {
				if (nameValid && passwordValid) {
					AccountRequest task = new AccountRequest(2, userName, password);
					task.setAuthCallback(RegisterActivity.this);
					task.execute();
				}
				successed = true;
			}
		}
		return successed;
	}

	@Override
	public void onAuthStart() {
	}

	@Override
	public void onAuthResult(TitledQuery result) {
		// A null reply is thrown as an IllegalArgumentException rather than shown to the user.
		if (result == null) {
			throw new IllegalArgumentException("UserInfo is null");
		} else {
			int resultId = result.getLevel();
			// Network and timeout errors get fixed local messages. Any other nonzero result shows
			// the text the reply carries.
			if (resultId == ErrorCode.NET_ERROR) {
				ToastHelper.getInstance().show(RegisterActivity.this, R.string.net_error);
			} else if (resultId == ErrorCode.REQUEST_TIMEOUT) {
				ToastHelper.getInstance().show(RegisterActivity.this, R.string.request_time_out);
			} else if (resultId != 0) {
				ToastHelper.getInstance().show(RegisterActivity.this, result.getSummary());
			} else if (resultId == 0) {
				ToastHelper.getInstance().show(RegisterActivity.this, R.string.register_success);
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("username", result.getUrl());
				loginIntent.putExtra("password", result.getTag());
				setResult(RESULT_OK, loginIntent);
				ToastHelper.getInstance().show(RegisterActivity.this, "注册成功");
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			register();
			break;

		case R.id.cancel:
			StatisticsManager.getInstance().record(EventKeys.REGISTER_CANCEL, 1);
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_register);
		initViews();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			return register();
		}
		return false;
	}
}
