/*
 * A settings row that lets the user pick one value from a list shown in a dialog. entries holds
 * the display labels and values holds the stored strings, paired by index. setSelectItem finds a
 * stored value and shows its label as the summary. A click builds the dialog once through
 * getDialog, then on every click re-binds the shared adapter and a fresh item click listener and
 * shows it. The adapter and the listener are both given this instance, and the fields they sit
 * beside keep package access.
 */
package com.qihoo.padbrowser.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.padbrowser.R;

public class ListPreference extends LinearLayout implements View.OnClickListener {

	LayoutInflater inflater;
	private Context context;
	private TextView titleView;
	private TextView summaryView;
	String[] entries;
	String[] values;
	/**
	 * Index shared by values and entries; it starts at 0 and is changed here only by
	 * setSelectItem.
	 */
	int selectedIndex;
	String key;

	/**
	 * Built once with this instance and reused every time the dialog opens.
	 */
	BaseAdapter  adapter = new ListPreferenceAdapter(this);

	ListPreferenceDialogDismissListener dismissListener = null;
	/**
	 * Created lazily by getDialog and kept for all later clicks.
	 */
	private Dialog dialog;
	
	public ListPreference(Context context) {
		this(context, null);
	}

	public ListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.settings_list_preference, this);
		
		titleView = (TextView) findViewById(R.id.title);
		summaryView = (TextView) findViewById(R.id.summary);
		
		
		setBackgroundResource(R.drawable.item_click);
		setOnClickListener(this);
	}

	public Dialog getDialog() {
		
		// The title is set only on this first build; onClick writes the current title into the
		// dialog's own title view each time.
		if(dialog == null){
			dialog = new Dialog(getContext(), R.style.dialog);

			dialog.setTitle(titleView.getText());
			dialog.setContentView(R.layout.custom_context_dialog);
			DisplayMetrics met = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(met);
			// The root width is the shorter screen side minus 100 pixels, so it is the same in
			// both orientations. For example, a 1280 x 800 display gives 700. The cast above
			// requires this view's context to be an Activity.
			dialog.findViewById(R.id.root).getLayoutParams().width=Math.min(met.widthPixels, met.heightPixels)-100;
		}
		
		return dialog;
	}

	/**
	 * Replaces the labels; they must line up index for index with values.
	 */
	public void setEntries(int listId) {
		entries = context.getResources().getStringArray(listId);
	}

	public void setEntries(String[] list) {
		// A null array keeps the previous labels.
		if (list != null) {
			entries = list;
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setListPreferenceDialogDismissListener(ListPreferenceDialogDismissListener listener) {
		dismissListener = listener;
	}

	//set the item that selected already 
	public void setSelectItem(String value) {
		// values and entries must both be set first, and value must not be null. Matching ignores
		// case and the first match wins. With no match, the index and summary stay as they were.
		if(values != null)
		{
			for (int i = 0; i < values.length; i++) {
				if (value.equalsIgnoreCase(values[i])) {
					selectedIndex = i;
					setSummary(entries[i]);
					break;
				}
			}
		}
	}

	public void setSummary(int summary) {
		summaryView.setVisibility(VISIBLE);
		summaryView.setText(context.getResources().getString(summary));
	}

	/**
	 * A null or empty string leaves the summary unchanged.
	 */
	public void setSummary(String summary) {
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

	public void setValues(int listId) {
		values = context.getResources().getStringArray(listId);
	}

	public void setValues(String[] list) {
		if (list != null) {
			values = list;
		}
	}

	// show select dialog.
	@Override
	public void onClick(View v) {
		
		// The same dialog instance is reused; the adapter and a new listener holding this dialog
		// are attached on every click.
		final Dialog d=getDialog();
		((TextView)d.findViewById(R.id.title)).setText(titleView.getText());
		ListView lv = (ListView) d.findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListItemClickListener(this,d));
		d.show();

	}
}
