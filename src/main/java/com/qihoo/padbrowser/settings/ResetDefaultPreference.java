/*
 * A settings row that asks for confirmation before restoring defaults. It reuses the
 * list-preference layout for its title and summary, and it starts with a default title that
 * setTitle can replace. Each click builds a new dialog and hands this instance to both the confirm
 * listener and the cancel listener.
 */
package com.qihoo.padbrowser.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.padbrowser.R;

public class ResetDefaultPreference extends LinearLayout implements View.OnClickListener {

	Context context;
	private TextView titleView;
	private TextView summaryView;

	public ResetDefaultPreference(Context context) {
		this(context, null);
	}

	public ResetDefaultPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Reuses the list row's layout, so the same title and summary ids are present.
		LayoutInflater.from(context).inflate(R.layout.settings_list_preference, this);
		this.context = context;
		titleView = (TextView) findViewById(R.id.title);
		summaryView = (TextView) findViewById(R.id.summary);

		// Default title; a later setTitle call, as in the settings screen, replaces it.
		titleView.setText(R.string.pref_extras_reset_default);
		setOnClickListener(this);

		setBackgroundResource(R.drawable.item_click);
	}

	public void setSummary(int summary) {
		summaryView.setVisibility(VISIBLE);
		summaryView.setText(context.getResources().getString(summary));
	}

	public void setSummary(String summary) {
		// A null or empty string leaves the summary unchanged.
		if (!TextUtils.isEmpty(summary)){
			summaryView.setVisibility(VISIBLE);
			summaryView.setText(summary);
		}
	}

	public void setTitle(int title) {
		titleView.setText(context.getResources().getString(title));
	}

	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		// A new dialog on every click, unlike ListPreference, which caches its own.
		CustomDialog dialog = new CustomDialog(getContext());
		dialog.setTitle(R.string.pref_extras_reset_default_dlg_title);
		dialog.setMessage(R.string.pref_extras_reset_default_dlg);
		dialog.setPositiveButton(R.string.ok, new ResetConfirmClickListener(this));
		dialog.setNegativeButton(R.string.cancel, new ResetCancelClickListener(this));
		dialog.show();
	}

}
