/*
 * Lays out a vertical LinearLayout built in code, with an ImageView centred above a TextView. The
 * setters write straight into those two children.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A grid cell: an icon centred over its text.
 */
public class GridCenterItemLayout extends LinearLayout {

	private final ImageView icon;
	private final TextView text;

	public GridCenterItemLayout(Context context) {
		// Both constructors share one setup, so code and XML get the same children.
		this(context, null);
	}

	public GridCenterItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		icon = new ImageView(context);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		addView(icon);
		addView(text);
	}

	public void setText(int resId) {
		text.setText(resId);
	}

	public void setText(String str) {
		text.setText(str);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}
}
