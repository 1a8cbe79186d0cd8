package com.qihoo.padbrowser.activity;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.bookmark.TaskCallback;
import com.qihoo.padbrowser.dialogs.ToastHelper;

class LoginResultCallback implements TaskCallback
{

	final LoginActivity loginActivity;

	LoginResultCallback(LoginActivity activity)
	{
		loginActivity = activity;
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onResult(int resultID)
	{
		// Results 0, 1 and 2 all count as success: a toast, the login AccountManager holds put in
		// force, and the popup closed. Any other value leaves the popup open.
		switch(resultID)
		{
		default:
			return;
		case 0:
		case 2:
		case 1:
			ToastHelper.getInstance().show(loginActivity, R.string.login_success);
			AccountManager.getInstance().setUserInfo(null);
			loginActivity.finish();
			return;
		}
	}
}
