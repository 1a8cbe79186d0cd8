/*
 * A vertical scroll page that holds a row of header buttons and a list of expandable paragraph
 * items, and records usage statistics as they are used. setNavigationPageHeaderInfo and
 * setNavigationPageInfo build views from data lists. A header click sends the header URL to the
 * action listener; selectPage expands one paragraph and collapses the others, or collapses a
 * single one. currentIndex holds the expanded paragraph or -1, and onMeasure uses it to collapse
 * and re-expand after a width change. onFinishInflate looks up both containers, so the builders
 * must run after inflation. setActionListener must precede setNavigationPageInfo, because each
 * item copies the listener when it is created.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.padbrowser.ActivityListenerHub;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.dialogs.Destroyable;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.navigation.NavigationHeader;
import com.qihoo.padbrowser.navigation.NavigationParagraph;

import java.util.ArrayList;
import java.util.List;

public class NavigationPageView extends ScrollView implements View.OnClickListener, Destroyable {

	/**
	 * Index of the expanded paragraph, or -1 when none is expanded.
	 */
	private int currentIndex = -1;	
	/**
	 * Holds NavigationPageParagraphItem objects in data order, so index i in selectPage refers to
	 * the i-th paragraph passed to setNavigationPageInfo.
	 */
	private List paragraphViews;	
	private LinearLayout container;
	private LinearLayout headerContainer;	
	/**
	 * Starts at 0, so the first measure with a nonzero width applies the margins.
	 */
	private int lastWidth;	
	private ActionListener actionListener;
	/**
	 * Created with this page and attached only to an item whose expanded content would run past
	 * the visible height.
	 */
	OnContentHeightChangeListener contentHeightListener;
	
	public NavigationPageView(Context context) {
		this(context, null);
	}

	public NavigationPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paragraphViews = new ArrayList();
		contentHeightListener = new NavigationScrollListener(this);
		ActivityListenerHub.getInstance().register(this);
	}

	public void selectPage(int i, boolean expandOrCollapse) {
		selectPage(i, expandOrCollapse, true);
	}

	/**
	 * Expanding visits every paragraph and opens only index i. It adds up content heights,
	 * starting from the part of the header still visible (header height minus scroll offset).
	 * Example: view height 800, header 200 scrolled by 50 gives a start of 150; if the items up to
	 * and including i add 700, the total is 850 > 800, so item i gets the listener. Collapsing
	 * touches only item i, which must be a valid index.
	 */
	public void selectPage(int i, boolean expandOrCollapse, boolean expandOrCollapseWithAnimation) {
		currentIndex = expandOrCollapse ? i : -1;
		
		int animContainerHeight = getHeight();
		int maxSelectedChildHeight;
		
		NavigationPageParagraphItem child;
		
		if (expandOrCollapse) {
			// NOTE: we assume only one paragraph item can be expanded at one time
			child = null;
			maxSelectedChildHeight = headerContainer.getHeight() - getScrollY();
			int N = paragraphViews.size();
			for (int j = 0; j < N; ++j) {
				child = (NavigationPageParagraphItem) paragraphViews.get(j);
				child.setExpanded(j == i, expandOrCollapseWithAnimation);
				
				maxSelectedChildHeight += child.getContentHeight();
				if (j == i && maxSelectedChildHeight > animContainerHeight) {
					// 展开后的内容超出可见高度时，监听其高度变化
					child.setOnContentHeightChangeListener(contentHeightListener);
				}
			}
			
			// 拉开标签次数(按钮名称)统计
			switch (i) {
			// Indices 0 to 8 each record their own category counter. Any other index records only
			// the overall total below.
			case 0:
				StatisticsManager.getInstance().record(EventKeys.NEWS_CATEGORY_EXPAND_COUNT, 1);
				break;
			case 1:
				StatisticsManager.getInstance().record(EventKeys.VIDEO_CATEGORY_EXPAND_COUNT, 1);
				break;
			case 2:
				StatisticsManager.getInstance().record(EventKeys.SHOPPING_CATEGORY_EXPAND_COUNT, 1);
				break;
			case 3:
				StatisticsManager.getInstance().record(EventKeys.COMMUNITY_CATEGORY_EXPAND_COUNT, 1);
				break;
			case 4:
				StatisticsManager.getInstance().record(EventKeys.NOVEL_CATEGORY_EXPAND_COUNT, 1);
				break;
			case 5:
				StatisticsManager.getInstance().record(EventKeys.PICTURE_CATEGORY_EXPAND_COUNT, 1);
				break;
			case 6:
				StatisticsManager.getInstance().record(EventKeys.LIFE_CATEGORY_EXPAND_COUNT, 1);
				break;
			case 7:
				StatisticsManager.getInstance().record(EventKeys.MALE_CATEGORY_EXPAND_COUNT, 1);
				break;
			case 8:
				StatisticsManager.getInstance().record(EventKeys.FEMALE_CATEGORY_EXPAND_COUNT, 1);
			default:
				break;
			}
			// "拉开标签"总次数统计
			StatisticsManager.getInstance().record(EventKeys.ALL_CATEGORIES_EXPAND_COUNT, 1);
		} else {
			child = (NavigationPageParagraphItem) paragraphViews.get(i);			
			child.setExpanded(false, expandOrCollapseWithAnimation);
		}
	}

	@Override
	public void release() {
		// After this call, the containers and the paragraph list are null, so selectPage and
		// onMeasure can no longer be used.
		container.removeAllViews();
		container = null;
		headerContainer.removeAllViews();
		headerContainer = null;
		actionListener = null;
		paragraphViews.clear();
		paragraphViews = null;
	}

	@Override
	public void onClick(View v) {
		if (actionListener != null) {
			// The tag must be the NavigationHeader set in setNavigationPageHeaderInfo. Statistics
			// are recorded only while a listener is set.
			actionListener.onAction(65667076, ((NavigationHeader) v.getTag()).url);
			// 顶部按钮点击统计
			NavigationHeader header = (NavigationHeader) v.getTag();
			// The header's icon resource identifies its category; headers with any other icon
			// record nothing.
			switch (header.iconRes) {
			case R.drawable.navigation_header_news:
				StatisticsManager.getInstance().record(EventKeys.NEWS_CATEGORY_PV, 1);
				break;
			case R.drawable.navigation_header_music:
				StatisticsManager.getInstance().record(EventKeys.MUSIC_CATEGORY_PV, 1);
				break;
			case R.drawable.navigation_header_app:
				StatisticsManager.getInstance().record(EventKeys.GAME_APP_CATEGORY_PV, 1);
				break;
			case R.drawable.navigation_header_book:
				StatisticsManager.getInstance().record(EventKeys.NOVEL_CATEGORY_PV, 1);
				break;
			case R.drawable.navigation_header_shopping:
				StatisticsManager.getInstance().record(EventKeys.SHOPPING_CATEGORY_PV, 1);
			default:
				break;
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		container = (LinearLayout) findViewById(R.id.page_navigation_container);
		headerContainer = (LinearLayout) findViewById(R.id.navigation_page_header);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int padding;
		// The margin depends on orientation, but it is reapplied only when the measured width
		// changes.
		boolean isInWideMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (lastWidth != width) {
			if (isInWideMode) {
				padding = (int) getResources().getDimension(
						R.dimen.navigation_page_container_margin_wider);
			} else {
				padding = (int) getResources().getDimension(
						R.dimen.navigation_page_container_margin_higher);
			}
			// The cast requires the container's parent to be a FrameLayout.
			ViewGroup.LayoutParams layoutParams = container
					.getLayoutParams();
			((FrameLayout.LayoutParams) layoutParams).setMargins(padding, 0,
					padding, 0);
			lastWidth = width;
			// Copied first because collapsing through selectPage resets currentIndex to -1.
			int tmpIndex = currentIndex;

			// 宽度变化后，对处于拉开状态的条目先折叠，再延迟重新拉开以修正布局
			if (currentIndex != -1) {
				selectPage(tmpIndex, false, false);
				postDelayed(new PageSwitchRunnable(this, tmpIndex), 200L);
			}
		}
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setNavigationPageHeaderInfo(List navigationHeaders) {
		int N = navigationHeaders.size();
		for (int i = 0; i < N; ++i) {
			// Inflated without a root, so the layout parameters read after addView are the
			// defaults that headerContainer creates. Weight 1 then makes all headers share the
			// width equally.
			RelativeLayout headItemView = (RelativeLayout) inflate(
					getContext(), R.layout.navigation_page_header, null);
			headerContainer.addView(headItemView);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headItemView
					.getLayoutParams();
			layoutParams.weight = 1.0F;
			TextView name = (TextView) headItemView.findViewById(R.id.name);
			NavigationHeader header = (NavigationHeader) navigationHeaders
					.get(i);
			name.setText(header.title);
			ImageView img = (ImageView) headItemView.findViewById(R.id.img);
			img.setImageResource(header.iconRes);

			headItemView.setTag(header);
			headItemView.setOnClickListener(this);
		}
	}

	public void setNavigationPageInfo(List navigationParagraphs) {
		int N = navigationParagraphs.size();
		for (int i = 0;i < N; ++i) {
			// Each item receives the shared container along with its own paragraph data.
			NavigationPageParagraphItem itemView = new NavigationPageParagraphItem(
					getContext(), container);
			itemView.bind((NavigationParagraph) navigationParagraphs.get(i));
			itemView.setActionListener(actionListener);
			paragraphViews.add(itemView);
		}
	}
}
