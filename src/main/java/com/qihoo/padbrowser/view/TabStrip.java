/*
 * A bottom-aligned horizontal strip: a TabBar takes all spare width, and a wrap-sized new-tab
 * button sits after it. Each TabContainer method passes straight through to the TabBar. A click on
 * the button is handed to the TabBar's onClick with the button as the view. Every touch makes the
 * strip request focus before normal dispatch.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.component.TabContainer;
import com.qihoo.padbrowser.dialogs.ActionListener;

public class TabStrip extends LinearLayout implements View.OnClickListener,
		TabContainer {

	private TabBar tabBar;
	private ImageView newTabButton;

	public TabStrip(Context context) {
		super(context);
		init(context, null);
	}

	public TabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * The same attribute set goes to both the TabBar and the button, so XML attributes reach both
	 * children.
	 */
	private final void init(Context context, AttributeSet attrs) {
		setGravity(Gravity.BOTTOM);
		
		// Zero width with weight 1 lets the TabBar fill whatever the button leaves.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.weight = 1;
		
		TabBar tabBar = null;
		
		if (attrs != null) {
			tabBar = new TabBar(context, attrs);
		} else {
			tabBar = new TabBar(context);
		}
		
		tabBar.setLayoutParams(lp);
		this.addView(tabBar, lp);
		ImageView btnNew = null;
		btnNew = new ImageView(context, attrs);		
		btnNew.setBackgroundResource(R.drawable.tab_new_tab_btn);
		this.addView(btnNew, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		this.tabBar = tabBar;
		this.newTabButton = btnNew;
		btnNew.setId(R.id.new_tab);
		btnNew.setOnClickListener(this);
	}

	@Override
	public void setCloseVisibility(int tabId, int visibility) {
		tabBar.setCloseVisibility(tabId, visibility);
	}

	@Override
	public void addTab(int tabId, int index, boolean animate) {
		tabBar.addTab(tabId, index, animate);
	}

	@Override
	public void setTabTitle(int tabId, String title) {
		tabBar.setTabTitle(tabId, title);
	}

	@Override
	public void removeTab(int tabId, boolean animate) {
		tabBar.removeTab(tabId, animate);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Take focus on every touch so that focus does not stay on another view.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// Only the new-tab button registers this strip as its click listener in the code here.
		if (v.equals(newTabButton)) {
			tabBar.onClick(v);
		}
	}

	@Override
	public void setActionListener(ActionListener actionListener) {
		tabBar.setActionListener(actionListener);
	}

	@Override
	public void setActiveTab(int tabId) {
		tabBar.setActiveTab(tabId);
	}
}
