/*
 * A horizontal pager that lays its children side by side and moves between them by drag, fling or
 * method call. A touch is intercepted once a move passes the touch slop and is more horizontal
 * than vertical. onTouchEvent then follows the finger within the page range and, on release, picks
 * the previous, next or nearest page. Animated page changes run through Scroller, which
 * computeScroll advances frame by frame. Each page change reports its duration to the
 * scroll-to-screen listener, and drags report a scaled distance to the content scroll listener. A
 * width change, or setToScreen before any measure, sets needsScrollToCurrent so that onLayout
 * jumps to the current page.
 */
package com.qihoo.padbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class NavigationScroller extends ViewGroup {

	public static boolean enabled = true;
	OnScrollDistanceListener contentScrollListener;
	private int currentScreen;
	private int defaultScreen;
	private float lastTouchX;
	private float lastTouchY;
	private int pageWidth;
	private Scroller scroller;
	private OnScrollToScreenListener scrollToScreenListener;
	public boolean scrollable;
	private int touchSlop;
	/** 点击状态：0 空闲，1 滚动中 */
	private int touchState;
	private VelocityTracker velocityTracker;
	private boolean needsScrollToCurrent;
	boolean dragging;

	public NavigationScroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavigationScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scrollable = true;
		dragging = false;
		defaultScreen = 0;
		touchState = 0;
		scrollToScreenListener = null;
		needsScrollToCurrent = false;
		scroller = new Scroller(context);
		currentScreen = defaultScreen;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private void notifyContentScroll(int xOffset) {
		if (contentScrollListener != null) {
			// Divides the distance by the child count and flips its sign. Dragging 300 px with 3
			// children reports -100; integer division truncates toward zero.
			contentScrollListener.onScrollDistance(-(xOffset / getChildCount()));
		}
	}

	private void notifyCurrentScreen(boolean sameScreen) {
		notifyScrollToScreen(0, sameScreen);
	}

	private void notifyScrollToScreen(int duration, boolean sameScreen) {
		if (scrollToScreenListener != null) {
			scrollToScreenListener.onScrollToScreen(duration, sameScreen);
		}
	}

	/**
	 * 根据当前滚动位置计算并滚动到最近的屏幕位置
	 */
	public void snapToScreen() {
		// Rounds to the nearest page: pageWidth 800 and scrollX 1300 give (1300 + 400) / 800 = 2.
		// pageWidth must be nonzero.
		int winner = (getScrollX() + pageWidth / 2) / pageWidth;
		scrollToScreen(winner, true);
	}
	
	/**
	 * 滚动到指定的位置
	 * @param whichScreen 指定的位置
	 * @param sliding 是否需要滚动动画
	 */
	public void scrollToScreen(int whichScreen, boolean sliding) {
		// The index is clamped to the child range, and 0 when there are no children. sameScreen is
		// taken before currentScreen changes. If the view already sits at the target offset,
		// nothing happens: currentScreen is not updated and no listener is called. Sliding costs
		// 1.2 ms per pixel, capped at 320 ms, so a 200 px move takes 240 ms and a 500 px move
		// takes 320 ms.
		int fixedScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean sameScreen = fixedScreen == currentScreen;
		
		if (getScrollX() != pageWidth * fixedScreen) {
			int delta = pageWidth * fixedScreen - getScrollX();
			int duration = 0;
			if (sliding) {
				duration = (int) (Math.abs(delta) * 1.2);
				duration = Math.min(320, duration);
			}
			scroller.startScroll(getScrollX(), 0, delta, 0, duration);
			
			currentScreen = fixedScreen;
			notifyScrollToScreen(duration, sameScreen);
			invalidate();
		}
	}
	
	@Override
	public void computeScroll() {
		// Moves to the scroller's position and schedules another frame until the scroll finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	public int getCurScreen() {
		return currentScreen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = true;
		// When paging is off, the default ViewGroup behavior decides.
		if (!scrollable) {
			intercept = super.onInterceptTouchEvent(ev);
		} else {
			int pointerAction = ev.getAction();
			// Once touchState is 1, move events skip the checks and intercept stays true.
			if (pointerAction != MotionEvent.ACTION_MOVE || touchState == 0) {
				final float fx = ev.getX();
				final float fy = ev.getY();
				
				switch (pointerAction) {
					default:
						break;
	
					case MotionEvent.ACTION_DOWN:
						lastTouchX = fx;
						lastTouchY = fy;
						touchState = scroller.isFinished() ? 0 : 1;
						break;
	
					case MotionEvent.ACTION_MOVE:
	
						if (!scrollable) {
							return false;
						}
	
						float moveDistanceX = Math.abs(lastTouchX - fx);
						if ((int) moveDistanceX > touchSlop) {
							float moveDistanceY = Math.abs(lastTouchY - fy);
	
							// A ratio below 1 means the move is more horizontal than vertical; dx
							// 20 and dy 10 give 0.5.
							if (moveDistanceY / moveDistanceX < 1.0F) {
								touchState = 1;
							}
						}
						break;
	
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						touchState = 0;
						break;
				}

				intercept = false;
				if (touchState != 0) {
					intercept = true;
				}
			}
		}
		return intercept;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right at their measured widths, skipping GONE ones, all
		// aligned to the top.
		int childLeft = 0;
		int N = getChildCount();
		for (int i = 0; i < N; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}

		if (needsScrollToCurrent) {
			scrollTo(currentScreen * pageWidth, getScrollY());
			needsScrollToCurrent = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int N = getChildCount();

		for (int i = 0; i < N; i++) {
			// Each child gets the pager's own specs, so each page is as wide as the pager.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// A new width means the current offset no longer matches the current page, so onLayout
		// re-aligns it.
		if (pageWidth != widthSize) {
			pageWidth = widthSize;
			needsScrollToCurrent = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollable) {
			return super.onTouchEvent(event);
		} else {
			// The tracker is created lazily per gesture and recycled when the finger lifts or the
			// gesture is cancelled.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);
			
			int action = event.getAction();
			final float fx = event.getX();
			
			int dx;
			int dis;
			
			switch (action) {
				default:
					break;
				case MotionEvent.ACTION_DOWN:
					// Stops a running animation so the finger takes over from the current
					// position.
					if (!scroller.isFinished()) {
						scroller.abortAnimation();
					}
					lastTouchX = fx;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// The velocity is in pixels per second. A positive value means the finger
					// moved right, toward the previous page; 300 is the fling cutoff.
					velocityTracker.computeCurrentVelocity(1000);
					int xVelocity = (int) velocityTracker.getXVelocity();
					// A release counts as a page turn when the offset from the current screen's
					// position is at least a seventh of the page. For example, pageWidth 700 gives a
					// threshold of 100, so an offset of 150 qualifies. It turns the way the page was dragged.
					int threshold = pageWidth / 7;
					boolean pastThreshold = Math.abs((getScrollX() - currentScreen * pageWidth) / threshold) >= 1;
					if (currentScreen > 0 && (xVelocity > 300 || pastThreshold && getScrollX() < currentScreen * pageWidth)) {
						scrollToScreen(currentScreen - 1, true);
					} else {
						if (currentScreen < getChildCount() - 1 && (xVelocity < -300 || pastThreshold)) {
							// No scroll starts when the offset is exactly 0.
							if (getScrollX() != 0) {
								scrollToScreen(currentScreen + 1, true);
							}
						} else {
							snapToScreen();
						}
					}
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					touchState = 0;
					dragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (!scrollable) {
						return false;
					} else {
						// A positive dis means the finger moved left, so the content scrolls
						// right. The move is clamped to the last page: pageWidth 800 and 3
						// children give a maximum of 1600, so from scrollX 1580 a dis of 50
						// scrolls only 20. Moving back is clamped at 0.
						dis = (int) (lastTouchX - fx);
						lastTouchX = fx;
						if (dis > 0) {
							if (getScrollX() < pageWidth * (getChildCount() - 1)) {
								dx = Math.min(dis, pageWidth * (getChildCount() - 1) - getScrollX());
								scrollBy(dx, 0);
								notifyContentScroll(dx);
							}
						} else {
							if (getScrollX() != 0) {
								dx = Math.min(-dis, getScrollX());
								scrollBy(-dx, 0);
								notifyContentScroll(-dx);
							}
						}
					}
					break;
			}
			return true;
		}

	}

	/**
	 * Changes the index without scrolling or notifying anyone.
	 */
	public void setCurScreen(int curScreen) {
		this.currentScreen = curScreen;
	}

	public void setDefaultScreen(int defaultScreen) {
		this.defaultScreen = defaultScreen;
	}

	public void setOnContentScrollListener(
			OnScrollDistanceListener listener) {
		contentScrollListener = listener;
	}

	public void setOnScrollToScreenListener(
			OnScrollToScreenListener onScrollToScreenListener) {
		scrollToScreenListener = onScrollToScreenListener;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * Jumps without animation and reports a zero duration. Before the first measure, the jump
	 * waits for onLayout and no listener is notified.
	 */
	public void setToScreen(int whichScreen) {
		int fixedScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean sameScreen = fixedScreen == currentScreen;
		if (pageWidth != 0) {
			scrollTo(pageWidth * fixedScreen, 0);
			notifyCurrentScreen(sameScreen);
		} else {
			needsScrollToCurrent = true;			
		}
		currentScreen = fixedScreen;
	}
}
