/*
 * Lays out navigation link cells in a grid of fixed-width columns, showing either the first row
 * only (collapsed) or every row (expanded). addLinks adds one centered TextView per link with the
 * link URL in its tag, and a click sends that URL to the action listener. onMeasure recomputes the
 * column count, row count, centering offset and a tiled divider bitmap only when the measured
 * width changes. onLayout and onDraw read those fields, so a measure pass must come before layout
 * and drawing. setExpanded switches the height between one indicator-height row and rowCount rows,
 * either directly or through a decelerating animation.
 */
package com.qihoo.padbrowser.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.navigation.NavigationLink;

import java.util.List;

public class NavigationPageParagraphContentView extends ViewGroup implements View.OnClickListener {
	/**
	 * Left edge of every row, set in updateLayout so the grid is centered in the measured width.
	 */
	private int leftOffset;
	private int cellPaddingTop;
	private int cellWidth;
	private int indicatorHeight;
	/**
	 * Derived in updateLayout as indicatorHeight minus cellPaddingTop above and below, so each
	 * cell sits inside an indicator-height row.
	 */
	private int cellHeight;
	
	/** ContentLayout方向列数 */
	private int columnCount = 6;
	/** ContentLayout方向行数 */
	private int rowCount = 2;
	/** ContentLayout实际宽度 */ 
	private int containerWidth = 100; 
	/** 分割线 */
	private Bitmap dividerBitmap = null;
	/** 是否展开 */
	private boolean expanded = false;
	
	/**
	 * Read once from an integer resource and used as the duration of every height animation.
	 */
	private int animDuration;
	
	OnContentHeightChangeListener contentHeightListener;
	private ActionListener actionListener;
	
	public NavigationPageParagraphContentView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		
		Resources res = getResources();
		animDuration = res.getInteger(R.integer.interval_navigation_page_paragraph_expanded);
	}
	
	/**
	 * Tiles the divider_source drawable horizontally across the full width. bmCount is a ceiling
	 * division: width 100 with a 30 px tile gives (100 + 29) / 30 = 4 tiles, and the canvas clips
	 * the last one.
	 */
	private final void createDividerBitmap(int wholeWidth) {		
		Bitmap	tempBm = BitmapFactory.decodeResource(getResources(), R.drawable.divider_source);
		
		int bmWidth = tempBm.getWidth();
		int bmCount = (wholeWidth + bmWidth - 1) / bmWidth;
		dividerBitmap = Bitmap.createBitmap(wholeWidth, tempBm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(dividerBitmap);
		
		for (int i = 0; i < bmCount; ++i) {
			cv.drawBitmap(tempBm, i * bmWidth, 0, null);
		}
	}
	
	/**
	 * Reads cell sizes from resources and divides containerWidth, which onMeasure assigns just
	 * before this call, into columns. Example: width 700 and cellWidth 120 give 5 columns; 12
	 * children give rowCount 3; leftOffset is (700 - 600 - 4) / 2 = 48. rowCount counts only the
	 * children present now, so links added later are not counted until the width changes again.
	 */
	private final void updateLayout(int wholeWidth, int wholeHeight) {
		Resources res = getContext().getResources();
		indicatorHeight = res.getDrawable(R.drawable.navigation_page_paragraph_indicator_close).getIntrinsicHeight();
		cellWidth = (int) res.getDimension(R.dimen.navigation_page_paragraph_cell_width);
		cellPaddingTop = (int) res.getDimension(R.dimen.navigation_page_paragraph_cell_padding_top);
		cellHeight = indicatorHeight - 2 * cellPaddingTop;
		
		columnCount = containerWidth / cellWidth;
		// A width smaller than one cell would give 0 columns; forcing 1 keeps the divisions below
		// from dividing by zero.
		columnCount = columnCount == 0 ? 1 : columnCount;
		int itemCount = getChildCount();
		rowCount = itemCount % columnCount == 0 ? itemCount / columnCount : itemCount / columnCount + 1;
		
		int actualContentWidth = columnCount * cellWidth;
		int gapSpace = columnCount - 1;
		leftOffset = (wholeWidth - actualContentWidth - gapSpace) / 2;
	}
	
	/**
	 * The update listener receives both this view and the container whose height is animated, and
	 * an end listener is attached as well.
	 */
	private void animateContentHeight(View container, int current, int target) {
		ValueAnimator animator = ValueAnimator.ofInt(current, target);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(animDuration);
		animator.addUpdateListener(new ContentHeightAnimatorUpdateListener(this, container));
		animator.addListener(new ContentAnimatorEndListener(this));
		animator.start();
	}

	/**
	 * The raw list must hold NavigationLink items. Every cell gets the same view id, so only the
	 * URL in the tag tells the links apart.
	 */
	public void addLinks(List links) {
		Context context = getContext();
		TextView txv;
		for (NavigationLink link : (List<NavigationLink>) links) {
			txv = (TextView) inflate(context, R.layout.navigation_page_paragraph_link, null);
			txv.setText(link.title);
			txv.setId(R.id.navigation_text_content);
			txv.setTag(link.url);
			txv.setGravity(Gravity.CENTER);
			addView(txv);
			txv.setOnClickListener(this);
		}
	}

	/**
	 * Both heights are multiples of indicatorHeight. With indicatorHeight 50 and rowCount 3,
	 * expanding animates 50 to 150 and collapsing animates 150 to 50. The non-animated branch
	 * writes the layout params height directly, so the view must already have layout params.
	 */
	public void setExpanded(boolean expanded, boolean animated) {
		this.expanded = expanded;
		if (animated) {
			int current;
			int target;
			
			if (expanded) {
				current = indicatorHeight;
				target = current * rowCount;
			} else {
				target = indicatorHeight;
				current = rowCount * target;
			}
			animateContentHeight(this, current, target);
		} else {
			getLayoutParams().height = expanded ? indicatorHeight * rowCount : indicatorHeight;
		}
	}

	public int getViewHeight() {
		return expanded ? indicatorHeight * rowCount : indicatorHeight;
	}
	
	@Override
	public void onClick(View v) {
		if (actionListener != null) {
			// Passes a fixed action code together with the clicked link's URL.
			actionListener.onAction(65667076, v.getTag());
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Draws dividers only between rows, at y = i * indicatorHeight from i = 1, so 3 rows get 2
		// dividers. dividerBitmap must already have been built by onMeasure.
		if (expanded) {
			for (int i = 1; i < rowCount; i++) {
				canvas.drawBitmap(dividerBitmap, 0, i * indicatorHeight, null);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places children row by row, starting at y = cellPaddingTop and stepping down by
		// indicatorHeight. It stops at the last child. When collapsed, it also stops right after
		// the first cell of the second row.
		if (getChildCount() == 0) return ;
		
		int w = cellWidth;
		int h = cellHeight;
		int hOffset = cellPaddingTop;
		int index = 0;
		int wOffset;
		int itemCount = getChildCount();
		for (int i = 0; i < rowCount; i++) {
			wOffset = leftOffset;
			
			for (int j = 0; j < columnCount; j++) {
				final View child = getChildAt(index++);
				int childWidth = child.getMeasuredWidth();
				// Each cell uses its measured width, but the next cell always starts cellWidth
				// further right.
				child.layout(wOffset, hOffset, childWidth + wOffset, hOffset + h);
				wOffset += w;
				if (index == itemCount) {
					return;
				}
				if (!expanded && i == 1 && j == 0) {
					return;
				}
			}
			hOffset += indicatorHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured before updateLayout runs, so the first pass after a width change
		// still uses the previous cellHeight (0 before any update).
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		final int cellWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
		final int cellHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
		
		final int N = getChildCount();
		for (int i = 0; i < N; ++i) {
			getChildAt(i).measure(cellWidthMeasureSpec, cellHeightMeasureSpec);
		}
		
		// A zero width, or an unchanged width, keeps the current geometry and divider bitmap.
		if (containerWidth != widthSize && widthSize != 0) {
			containerWidth = widthSize;
			updateLayout(widthSize, heightSize);
			createDividerBitmap(widthSize);
		}
		
		// FIXME: 需要加上padding，另外indicatorHeight不一定 == getMeasuredHeight()，因为hint文字间会有padding
		setMeasuredDimension(widthSize, heightSize);
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	public void setOnContentHeightChangeListener(
			OnContentHeightChangeListener listener) {
		contentHeightListener = listener;
	}
}
