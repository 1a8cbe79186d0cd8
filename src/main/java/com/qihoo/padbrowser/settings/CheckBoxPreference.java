/*
 * A tappable settings row that shows a title, an optional summary and a checkbox image, and stores
 * one boolean setting. The image's selected state is the checked value. setOriginalChecked sets it
 * from stored settings without side effects. Each click flips it, tells the optional listener,
 * then writes the new value under the key through the BrowserSettings singleton. setKey must be
 * called before the first click: with no key the image still flips, but nothing is stored and only
 * a stack trace is printed.
 */
package com.qihoo.padbrowser.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.padbrowser.R;

// Preference that shows a checkbox image, a title and a summary
public class CheckBoxPreference extends LinearLayout implements View.OnClickListener {

	/**
	 * Kept so that the int overloads can turn resource ids into strings.
	 */
	private Context context;
	/**
	 * Its selected state is the only record of the checked value; the class keeps no separate
	 * boolean.
	 */
	private ImageView checkImage;

	private TextView titleView;
	private TextView summaryView;

	private String key;
	private CheckBoxChangeListener changeListener;

	public CheckBoxPreference(Context context) {
		this(context, null);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with this view as the root attaches the layout's children, so the findViewById
		// lookups below must come after it.
		LayoutInflater.from(context).inflate(R.layout.settings_checkbox_preference, this);
		this.context = context;
		titleView = (TextView) findViewById(R.id.title);
		summaryView = (TextView) findViewById(R.id.summary);
		checkImage = (ImageView) findViewById(R.id.imageView);

		setBackgroundResource(R.drawable.item_click);
		setOnClickListener(this);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOnCheckBoxPreferenceChangeListener(CheckBoxChangeListener listener) {
		changeListener = listener;
	}

	/**
	 * Changes only what is shown: the listener is not called and nothing is written, so stored
	 * values can be loaded without echoing them back.
	 */
	public void setOriginalChecked(boolean checked) {
		checkImage.setSelected(checked);
	}

	/**
	 * Unlike the String overload, this always makes the summary visible.
	 */
	public void setSummary(int summary) {
		summaryView.setVisibility(VISIBLE);
		summaryView.setText(context.getResources().getString(summary));
	}

	public void setSummary(String summary) {
		// A null or empty string leaves the current text and visibility unchanged.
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
		// The new value is the inverse of what is shown: an unselected image gives checked = true
		// and a selected one gives false.
		final boolean checked = !checkImage.isSelected();
		checkImage.setSelected(checked);
		if (key != null) {

			// The listener sees the new value before it is written to settings.
			if (changeListener != null) {
				changeListener.onCheckedChanged(checked);
			}
			BrowserSettings.getInstance().setBoolean(key, checked);
		} else {
			try {
				throw new IllegalStateException("key should be setted");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
