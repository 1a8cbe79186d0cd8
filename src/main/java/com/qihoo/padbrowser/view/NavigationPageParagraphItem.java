/*
 * One collapsible paragraph on the navigation page: a header with title and open/close indicator
 * above a content view of links, added to the given parent on construction. Header clicks send the
 * listener this paragraph's position and the opposite of the current expanded flag. The flag and
 * the content view change only when setExpanded is called.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.padbrowser.ActivityListenerHub;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.dialogs.Destroyable;
import com.qihoo.padbrowser.navigation.NavigationParagraph;

public class NavigationPageParagraphItem implements View.OnClickListener, Destroyable {

	private LinearLayout root;
	private TextView titleView;
	private NavigationPageParagraphContentView contentView;
	private boolean expanded = false;
	private ImageView indicatorView;
	private int position;
	private ActionListener actionListener;

	public NavigationPageParagraphItem(Context context, ViewGroup parent) {
		this.root = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.navigation_page_paragraph, null);
		this.root.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Five pixels above and below, and getContentHeight adds these ten pixels back.
		params.setMargins(0, 5, 0, 5);
		parent.addView(this.root, params);

		this.titleView = (TextView) this.root
				.findViewById(R.id.navigation_page_paragraph_title);
		this.contentView = (NavigationPageParagraphContentView) this.root
				.findViewById(R.id.navigation_page_paragraph_content);
		this.indicatorView = (ImageView) this.root
				.findViewById(R.id.navigation_page_paragraph_indicator);
		this.indicatorView.setOnClickListener(this);
		ActivityListenerHub.getInstance().register(this);
	}

	public int getContentHeight() {
		// Content height plus the 10 px of vertical margins set in the constructor; for example,
		// 240 becomes 250.
		return this.contentView.getViewHeight() + 10;
	}

	public void bind(NavigationParagraph paragraph) {
		this.position = paragraph.index;
		titleView.setText(paragraph.title);
		// The site is kept as the title's tag, and the title gets this item as its click listener,
		// so tapping it toggles like the header.
		titleView.setTag(paragraph.site);
		titleView.setOnClickListener(this);
		this.contentView.addLinks(paragraph.links);
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
		this.contentView.setActionListener(actionListener);
	}

	public void setOnContentHeightChangeListener(
			OnContentHeightChangeListener listener) {
		this.contentView.setOnContentHeightChangeListener(listener);
	}

	public void setExpanded(boolean expanded, boolean animated) {
		// Same-state calls do nothing, so the content animation and indicator icon are not
		// reapplied.
		if (this.expanded != expanded) {
			this.expanded = expanded;
			this.contentView.setExpanded(this.expanded, animated);
			indicatorView
					.setImageResource(this.expanded ? R.drawable.navigation_page_paragraph_indicator_open
							: R.drawable.navigation_page_paragraph_indicator_close);
		}
	}

	@Override
	public void release() {
		root.removeAllViews();
		root = null;

		titleView = null;
		contentView = null;
		indicatorView = null;

		expanded = false;
		actionListener = null;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, header clicks are ignored, and release also clears the listener.
		if (actionListener != null) {
			switch (v.getId()) {
			case R.id.navigation_page_paragraph:
			case R.id.navigation_page_paragraph_title:
			case R.id.navigation_page_paragraph_indicator:
				// header clicked: toggle the paragraph
				actionListener.onAction(
						65667077,
						position, !expanded);
				break;
			}
		}
	}

}
