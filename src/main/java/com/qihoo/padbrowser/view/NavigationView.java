/*
 * Two-screen navigation panel: screen 0 holds the frequent-visit grid and screen 1 the navigation
 * page, switched by a pair of buttons or by scrolling the NavigationScroller. Both kinds of screen
 * change report the index to the action listener under one action code. Page data and the listener
 * are passed straight through to the grid or page view.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.dialogs.Destroyable;
import com.qihoo.padbrowser.navigation.UrlInfo;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout implements View.OnClickListener,
		Destroyable, OnScrollToScreenListener {

	private NavigationScroller scroller;
	private FrequentVisitGridView freqGrid;
	private NavigationPageView navPage;
	private ActionListener actionListener;
	private View freqButton;
	private View navButton;

	public NavigationView(Context context, int screenIndex) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		inflate(context, R.layout.navigation_view, this);
		this.freqButton = findViewById(R.id.btn_freq);
		this.navButton = findViewById(R.id.btn_nav);
		this.freqButton.setOnClickListener(this);
		this.navButton.setOnClickListener(this);

		this.scroller = (NavigationScroller) findViewById(R.id.nav_scroller);
		this.scroller.setOnScrollToScreenListener(this);
		this.freqGrid = (FrequentVisitGridView) findViewById(R.id.page_freq_visit);
		this.navPage = (NavigationPageView) findViewById(R.id.page_navigation);
		this.navPage.setId(R.id.navigation_pageview);

		// Jumps straight to the starting screen before marking its button.
		this.scroller.setToScreen(screenIndex);
		setSelectedButton(screenIndex);
	}

	@Override
	public void onScrollToScreen(int duration, boolean sameScreen) {
		// Reports the scroller's current screen regardless of the duration or whether the screen
		// changed.
		if (actionListener != null) {
			// tab changed
			actionListener.onAction(65667075,
					scroller.getCurScreen());
		}
	}

	public void setFrequentInfo(UrlInfo info) {
		freqGrid.updateLogo(info);
	}

	public void showNavigationPage(int index, boolean animate) {
		navPage.selectPage(index, animate);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch makes this view focusable and takes focus before the normal dispatch to the
		// children.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void release() {
		// Fields are nulled below, so no other method may be called after release.
		removeAllViews();
		// Listeners are cleared while the fields still point at the pages, before those fields are
		// nulled.
		freqGrid.setActionListener(null);
		navPage.setActionListener(null);
		freqGrid.removeAllViews();
		navPage.removeAllViews();

		actionListener = null;
		scroller = null;
		freqGrid = null;
		navPage = null;

		freqButton.setOnClickListener(null);
		freqButton = null;

		navButton.setOnClickListener(null);
		navButton = null;
	}

	@Override
	public void onClick(View v) {
		if (actionListener != null) {
			if (v.getId() == R.id.btn_freq) {
				// Button clicks animate the scroller and report the target index at once, without
				// updating the button selection here.
				scroller.scrollToScreen(0, true);
				if (actionListener != null) {
					actionListener
							.onAction(65667075,
									0);
				}
			} else if (v.getId() == R.id.btn_nav) {
				scroller.scrollToScreen(1, true);
				if (actionListener != null) {
					actionListener
							.onAction(65667075,
									1);
				}
			}

		}

	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
		// Both pages get the same listener, so their own actions reach the same handler.
		freqGrid.setActionListener(actionListener);
		navPage.setActionListener(actionListener);
	}

	public void setNavigationPageHeaderInfo(List headers) {
		navPage.setNavigationPageHeaderInfo(headers);
	}

	public void setNavigationPageInfo(List paragraphs) {
		navPage.setNavigationPageInfo(paragraphs);
	}

	public void setSelectedButton(int screenIndex) {
		// Exactly one button is selected for indices 0 and 1, and neither button for any other
		// index.
		this.freqButton.setSelected(screenIndex == 0);
		this.navButton.setSelected(screenIndex == 1);
	}

	public void setUrlInfo(ArrayList urlInfos) {
		this.freqGrid.setUrlInfo(urlInfos);
	}
}
