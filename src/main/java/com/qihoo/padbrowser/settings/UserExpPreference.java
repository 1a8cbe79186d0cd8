/*
 * Screen where the user joins or leaves a user-experience program. The checkbox starts from the
 * "USEHIPCOLLECTION" flag in the private "UXHelper" preferences, which is false when absent.
 * Tapping the surrounding row toggles the checkbox, and changes go to HipCheckedChangeListener. A
 * privacy-policy text, with its first characters linked, has its own click listener.
 */
package com.qihoo.padbrowser.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.CheckBoxToggleListener;

public class UserExpPreference extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_usr_experience);
		TextView tv = (TextView)findViewById(R.id.about_code);
		SpannableString policyText = new SpannableString(getString(R.string.pref_user_privacypolicy1));
		// The link covers characters 0 up to 8, end excluded, so the string must be at least 8
		// characters long or setSpan throws.
		policyText.setSpan(new URLSpan(getString(R.string.user_experience_html_path)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The red color applies to the whole text, not just the linked part.
		tv.setTextColor(android.graphics.Color.RED);
		tv.setText(policyText);	
		tv.setOnClickListener(new PrivacyPolicyClickListener(this));
		final CheckBox hipCheck= (CheckBox)findViewById(R.id.checkbox_join_hip);
		// The stored flag is read with a default of false when it has never been saved.
		hipCheck.setChecked(getSharedPreferences("UXHelper", MODE_PRIVATE).getBoolean("USEHIPCOLLECTION", false));
		((LinearLayout)findViewById(R.id.checkbox_join)).setOnClickListener(new CheckBoxToggleListener(hipCheck));
		// The listener is attached after setChecked, so loading the stored state does not fire it.
		hipCheck.setOnCheckedChangeListener(new HipCheckedChangeListener(this));
		findViewById(R.id.back).setOnClickListener(new UserDealBackClickListener(this));
		((TextView)findViewById(R.id.title)).setText(R.string.pref_help_userexperience);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (BrowserSettings.getInstance().isNightMode()) {
		}
	}

}
