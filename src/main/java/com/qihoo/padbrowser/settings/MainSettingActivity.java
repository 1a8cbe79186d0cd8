/*
 * Settings screen that lays out its rows and wires each one to the stored browser settings.
 * onCreate sets the content view first and then calls initViews, because the lookups need the
 * inflated layout. initViews gives each list row a title, labels, values, a settings key and its
 * current value, and gives each checkbox row a key and its initial state. The rows that open other
 * actions send their clicks to this activity, and onClick chooses among the update check, the
 * clear-data dialog, going back and the about screen by view id.
 */
package com.qihoo.padbrowser.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.padbrowser.AppConfig;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.component.BaseActivity;
import com.qihoo.padbrowser.dialogs.DialogFactory;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.update.UpdaterHelper;

public class MainSettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView aboutView;
	private ListPreference multiTabPref;
	private CheckBoxPreference safeSitePref;

	private ListPreference browserUaPref;
	private CheckBoxPreference imagePref;

	private ResetDefaultPreference resetPref;
	private ListPreference flashPref;
	private ListPreference clearCachePref;
	private ListPreference textEncodingPref;

	private View updaterView;

	private void initViews() {

		findViewById(R.id.back).setOnClickListener(this);
		BrowserSettings settings = BrowserSettings.getInstance();
		browserUaPref = (ListPreference) findViewById(R.id.browser_ua);
		browserUaPref.setTitle(R.string.browser_identity_title);
		browserUaPref.setEntries(R.array.pref_browser_ua_choices);
		browserUaPref.setValues(R.array.pref_browser_ua_values);
		browserUaPref.setKey("browser_ua");
		// Entries and values must be set before setSelectItem, which searches values and shows the
		// matching entry; called any earlier, it would find nothing.
		browserUaPref.setSelectItem(settings.getBrowserUa());

		clearCachePref = (ListPreference) findViewById(R.id.clear_cache);
		clearCachePref.setTitle(R.string.clear_traceless);
		// A view holds only one click listener, so this replaces the row's own dialog opener. Taps
		// then reach the clear_cache case below instead of a list dialog, which is why no entries,
		// values or key are set for this row.
		clearCachePref.setOnClickListener(this);
		// Hides the row's line view, as is also done for the image row below.
		clearCachePref.findViewById(R.id.line).setVisibility(View.GONE);

		this.multiTabPref = (ListPreference) findViewById(R.id.multi_tab_set);
		multiTabPref.setTitle(R.string.multi_tab_set);
		multiTabPref.setKey("open_url_way");
		multiTabPref.setEntries(R.array.pref_browser_opentab_choices);
		multiTabPref.setValues(R.array.pref_browser_opentab_values);
		// Same order as above: the choices must be in place before the stored value is matched
		// against them.
		multiTabPref.setSelectItem(settings.getOpenUrlWay());

		textEncodingPref = (ListPreference) findViewById(R.id.text_encode);
		textEncodingPref.setTitle(R.string.text_encoding);
		textEncodingPref.setKey("default_text_encoding");
		textEncodingPref.setEntries(R.array.pref_default_text_encoding_choices);
		textEncodingPref.setValues(R.array.pref_default_text_encoding_values);
		textEncodingPref.setSelectItem(BrowserSettings.getInstance().getDefaultTextEncoding());
		
		flashPref = (ListPreference) findViewById(R.id.open_flash);
		flashPref.setKey("open_flash");
		flashPref.setTitle(R.string.open_flash);
		flashPref.setEntries(R.array.pref_flash_choices);
		flashPref.setValues(R.array.pref_flash_values);
		flashPref.setSelectItem(settings.getOpenFlash());

		/** resetDefaultPreference **/
		resetPref = (ResetDefaultPreference) findViewById(R.id.restore_default);
		resetPref.setTitle(R.string.restore_default);

		imagePref = (CheckBoxPreference) findViewById(R.id.show_image);
		imagePref.setTitle(R.string.show_image);
		// The int overload always makes the summary visible.
		imagePref.setSummary(R.string.pref_content_load_images_summary);
		imagePref.setKey("load_images");
		// Shows the stored value without writing it back or notifying anyone.
		imagePref.setOriginalChecked(BrowserSettings.getInstance().isLoadImages());
		imagePref.findViewById(R.id.line).setVisibility(View.GONE);

		safeSitePref = (CheckBoxPreference) findViewById(R.id.show_safe_site);
		safeSitePref.setTitle(R.string.show_safe_site_on_start);
		safeSitePref.setKey("site_safe");
		// Neither checkbox row gets a change listener, so a tap only flips the image and stores
		// the value under its key.
		safeSitePref.setOriginalChecked(settings.isSiteSafeEnabled());

		updaterView = findViewById(R.id.check_updater);
		TextView version = (TextView) updaterView.findViewById(R.id.version);
		// Produces, for example, "Version  " with two spaces, followed by the version name.
		version.setText("Version  " + AppConfig.getInstance().getVersionName());
		updaterView.setOnClickListener(this);
		
		//关于界面
		aboutView = (TextView)findViewById(R.id.about_setting);
		aboutView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Ids with no case fall through and do nothing.
		switch (id) {
		case R.id.check_updater:
			// The toast is shown before the check starts, so the feedback comes at once.
			ToastHelper.getInstance().show(this, R.string.checking_updater);
			UpdaterHelper.startUpdateCheck(v.getContext(), false);
			break;

		case R.id.clear_cache:
			// A new dialog is built and shown on every tap.
			DialogFactory.createClearDataDialog(this, null).show();
			break;

		case R.id.back:
			finish();
			break;
		case R.id.about_setting:
			startActivity(new Intent(this, BrowserAboutSettingActivity.class));
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, since findViewById finds nothing until then.
		setContentView(R.layout.new_preference_page);
		initViews();
	}

}
