/*
 * Shows the about screen: onCreate fills the version line from AppConfig and wires its rows, and
 * onClick turns a row tap into the start of one of two settings activities.
 */
package com.qihoo.padbrowser.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.padbrowser.AppConfig;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.component.BaseActivity;

/**
 * The about page: the version, and rows opening the user agreement and the user-experience page.
 */
public class BrowserAboutSettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_setting);
		((TextView) findViewById(R.id.version)).setText(getString(R.string.about_version,
				AppConfig.getInstance().getVersionName()));
		findViewById(R.id.back).setOnClickListener(new UserDealBackClickListener(this));
		findViewById(R.id.user_deal).setOnClickListener(this);
		findViewById(R.id.user_experience).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the agreement and user-experience rows use this listener, so any id other than
		// R.id.user_deal means the user-experience row.
		startActivity(new Intent(this, v.getId() == R.id.user_deal ? UserDealStatementPreference.class
				: UserExpPreference.class));
	}
}
