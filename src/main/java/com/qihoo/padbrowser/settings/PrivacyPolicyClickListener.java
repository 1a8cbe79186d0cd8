/*
 * Starts UserDealStatementPreference over the user-experience screen and hands it, under the extra
 * "url", the page path read from the string resources rather than a fixed address.
 */
package com.qihoo.padbrowser.settings;

import android.content.Intent;
import android.view.View;

import com.qihoo.padbrowser.R;

/**
 * Opens the privacy policy in the user agreement page.
 */
class PrivacyPolicyClickListener implements View.OnClickListener {
	final UserExpPreference activity;

	PrivacyPolicyClickListener(UserExpPreference activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserDealStatementPreference.class);
		intent.putExtra("url", activity.getString(R.string.user_experience_html_path_pre));
		activity.startActivity(intent);
	}
}
