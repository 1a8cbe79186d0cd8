package com.qihoo.padbrowser.settings;

import android.app.Activity;
import android.view.View;

/**
 * The title bar's back button of the about, user agreement and user-experience pages.
 */
class UserDealBackClickListener implements View.OnClickListener {
	final Activity activity;

	UserDealBackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
