/*
 * Full-window transparent overlay for pop-up menus: an arrow is pinned under the browser header at
 * the tapped x, and content is placed below it, shifted sideways to stay on screen. showAtPosition
 * stores the click position first, because showContent places the content from the stored clickX.
 * It then measures and adds the content and attaches the overlay to the activity's window. Taps on
 * the overlay go to PopWindowContainerClickListener, which shares contentContainer and
 * actionListener with this class.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;

public class PopWindowMenuContainer extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Pixel offset used when the content cannot be centred on the arrow.
	 */
	private final int edgeMargin = 24;
	LinearLayout contentContainer;
	private FrameLayout.LayoutParams arrowParams;
	private FrameLayout.LayoutParams contentParams;
	ActionListener actionListener;
	private int menuWidth;
	private int menuHeight;
	private WindowManager.LayoutParams params;
	private int arrowWidth;
	private int clickX;
	private BrowserActivity browser;
	private int headerHeight;

	public PopWindowMenuContainer(Context context) {
		super(context, null);
		init(context);
	}

	private void init(final Context context) {
		// The context must be a BrowserActivity, or this cast throws.
		this.browser = (BrowserActivity) context;
		headerHeight = getContext().getResources()
				.getDrawable(R.drawable.tab_bg).getIntrinsicHeight();
		// Header height is the tab strip plus the URL bar minus 5; for example, 40 + 50 - 5 = 85.
		headerHeight += getContext().getResources()
				.getDrawable(R.drawable.url_bar).getIntrinsicHeight()
				-5;
		menuWidth = (int) context.getResources().getDimension(
				R.dimen.pop_menu_widht);
		menuHeight = (int) context.getResources().getDimension(
				R.dimen.pop_menu_height);
		arrowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LayoutInflater.from(context).inflate(
				R.layout.pop_window_menu_container, this);
		contentContainer = (LinearLayout) this
				.findViewById(R.id.content_container);
		arrowWidth = getResources().getDrawable(R.drawable.pop_arrow)
				.getIntrinsicWidth();
		// Content starts just under the arrow with a 1 px overlap; for example, 85 + 12 - 1 = 96.
		View content = findViewById(R.id.content);
		((FrameLayout.LayoutParams) content.getLayoutParams()).topMargin = headerHeight
				+ getResources().getDrawable(R.drawable.pop_arrow)
						.getIntrinsicHeight() - 1;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setOnClickListener(new PopWindowContainerClickListener(this));
	}

	public void showContent(int width, int height, View content) {
		int contentWidthHalf = width / 2;
		int screenWidth = browser.getController().getUiController().getScreenWidth();
		// This is the same left edge the arrow got in setClickPosition, so clickX must be set
		// first.
		int arrowLeftPosition = clickX - arrowWidth / 2;
		contentParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Content is centred when half its width fits on both sides; for example, width 400 and
		// arrowLeft 590 give leftMargin 390.
		if (arrowLeftPosition >= contentWidthHalf
				&& screenWidth - arrowLeftPosition >= contentWidthHalf) {
			contentParams.gravity = Gravity.TOP | Gravity.LEFT;
			contentParams.leftMargin = arrowLeftPosition - contentWidthHalf;
		} else if (arrowLeftPosition >= width) {
			contentParams.gravity = Gravity.TOP | Gravity.LEFT;
			contentParams.leftMargin = (arrowLeftPosition - width + edgeMargin);
		} else if (screenWidth - arrowLeftPosition >= width) {
			contentParams.gravity = Gravity.TOP | Gravity.LEFT;
			contentParams.leftMargin = arrowLeftPosition - edgeMargin;
		} else if (arrowLeftPosition >= contentWidthHalf
				&& screenWidth - arrowLeftPosition < contentWidthHalf) {
			contentParams.gravity = Gravity.TOP | Gravity.LEFT;
			contentParams.leftMargin = 2 * edgeMargin;
		} else if (arrowLeftPosition <= contentWidthHalf
				&& screenWidth - arrowLeftPosition >= contentWidthHalf) {
			contentParams.gravity = Gravity.TOP | Gravity.RIGHT;
			contentParams.rightMargin = edgeMargin;
		}
		// If no branch matched, the new params carry no gravity or margin set here.
		contentContainer.setLayoutParams(contentParams);
		// Content gets exactly the width and height passed in, not wrap content.
		contentContainer.addView(content, new LinearLayout.LayoutParams(width, height));

		Animation anim = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.fade_in);
		contentContainer.startAnimation(anim);
	}

	public void setArrowLayoutParams(FrameLayout.LayoutParams params) {
		View view = findViewById(R.id.arrow);
		view.setLayoutParams(params);
	}

	public void setClickPosition(int x) {
		this.clickX = x;
		arrowParams.gravity = Gravity.TOP | Gravity.LEFT;
		arrowParams.topMargin = headerHeight;
		// Centres the arrow on x; for example, x 300 with a 20 px arrow gives 290.
		arrowParams.leftMargin = x - arrowWidth / 2;
		setArrowLayoutParams(arrowParams);
	}

	public void setContentLayoutParams(FrameLayout.LayoutParams params) {
		this.contentContainer.setLayoutParams(params);
	}

	public void showAtPosition(int clickx, View content) {
		// Window params are built once and reused: full screen, transparent, and not focusable, so
		// key input stays with the window behind.
		if (params == null) {
			params = new WindowManager.LayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			params.format = PixelFormat.TRANSPARENT;
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.BOTTOM;
		}
		if (params == null) {
			params = new WindowManager.LayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			params.format = PixelFormat.TRANSPARENT;
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.BOTTOM;
		}
		setClickPosition(clickx);
		showView(content);
		// Each call adds this view to the window manager, so it must not already be attached.
		setVisibility(View.VISIBLE);
		((BrowserActivity) getContext()).getWindowManager().addView(this,
				params);
	}

	public void showView(View content) {
		contentContainer.removeAllViews();
		findViewById(R.id.arrow).setVisibility(View.VISIBLE);
		content.measure(
				View.MeasureSpec.makeMeasureSpec(menuWidth,
						View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(menuHeight,
						View.MeasureSpec.AT_MOST));
		// Content is measured up to the menu size, but only its height is used; the width passed
		// on is always menuWidth.
		int height = content.getMeasuredHeight();
		showContent(menuWidth, height, content);
	}

	@Override
	public void onClick(View v) {
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
}
