/*
 * A horizontally scrolling strip of browser tab views keyed by integer tab id, which turns clicks
 * on a tab, its close button or the new-tab control into ActionListener calls carrying an action
 * code, and records a statistics event for each. Ids map to views through tabsById and back
 * through tabIds, and both are filled in addTab. setCurrentActiveTab highlights one tab at a time.
 * onLayout snaps that tab into view, and clicks scroll to it smoothly. Adding and removing can
 * animate a vertical slide together with a width change between tabOverlap and the tab width.
 */
package com.qihoo.padbrowser.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.ActionListener;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

import java.util.HashMap;

public class TabBar
  extends HorizontalScrollView
  implements View.OnClickListener, com.qihoo.padbrowser.component.TabContainer
{
  private ActionListener actionListener;
  private int addDuration;
  View activeTab;
  private int removeDuration;
  private int tabHeight;
  private int tabWidth;
  TabContainer tabContainer;
  /**
   * Reverse of tabsById, filled together in addTab, so a clicked view (or the parent of its
   * close button) maps back to its tab id.
   */
  final HashMap tabIds = new HashMap(15);
  /**
   * Collapsed width in pixels that the add and remove animators grow from or shrink to.
   */
  int tabOverlap;
  final SparseArray tabsById = new SparseArray(15);
  
  public TabBar(Context context)
  {
    super(context);
    initViews(context);
  }
  
  public TabBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews(context);
  }
  
  /**
   * Slides the view up from startOffset to 0 while its width grows from tabOverlap to endWidth,
   * over addDuration. The view is not put into tabContainer here, and index is only handed to the
   * end listener.
   */
  private final Animator createAddAnimator(View view, int index, int startOffset, int endWidth)
  {
    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { startOffset, 0.0F });
    ValueAnimator widthAnimator = ValueAnimator.ofInt(new int[] { this.tabOverlap, endWidth });
    widthAnimator.addUpdateListener(new AddUpdateListener(this, view));
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(translateAnimator).with(widthAnimator);
    animatorSet.addListener(new AddEndListener(this, view, index));
    animatorSet.setDuration(this.addDuration);
    return animatorSet;
  }
  
  /**
   * Mirror of the add animator: slides down to endOffset while the width shrinks from startWidth
   * to tabOverlap, over removeDuration.
   */
  private final Animator createRemoveAnimator(View view, int endOffset, int startWidth)
  {
    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0.0F, endOffset });
    ValueAnimator widthAnimator = ValueAnimator.ofInt(new int[] { startWidth, this.tabOverlap });
    widthAnimator.addUpdateListener(new RemoveUpdateListener(this, view));
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(translateAnimator).with(widthAnimator);
    animatorSet.addListener(new RemoveEndListener(this, view));
    animatorSet.setDuration(this.removeDuration);
    return animatorSet;
  }
  
  /**
   * Jumps the scroll position so the tab is fully visible. For example, a tab at left 300 with
   * width 200 in a 400-wide bar at scrollX 0 gives right 500 against visibleRight 400, so it
   * scrolls to 100.
   */
  private void scrollToTab(View view)
  {
    if (view != null)
    {
      int left = view.getLeft();
      int right = left + view.getWidth();
      int scrollX = getScrollX();
      int visibleRight = scrollX + getWidth();
      if (left < scrollX) {
        scrollTo(left, getScrollY());
      } else if (right > visibleRight) {
        scrollTo(scrollX + (right - visibleRight), getScrollY());
      }
    }
  }
  
  private void setCurrentActiveTab(View view)
  {
    // Returning on a repeat selection avoids needlessly restyling and relayouting the tab that is
    // already active.
    if ((view == null) || (view.equals(this.activeTab))) {
      return;
    }
    // Restores the old tab's unselected look, so only the active tab shows its close button and
    // black title.
    if (this.activeTab != null)
    {
      this.activeTab.setSelected(false);
      this.activeTab.findViewById(R.id.close).setVisibility(View.GONE);
      ((TabView)this.activeTab).setTitleColor(Color.WHITE);
    }
    this.activeTab = view;
    this.activeTab.setSelected(true);
    this.activeTab.findViewById(R.id.close).setVisibility(View.VISIBLE);
    ((TabView)view).setTitleColor(Color.BLACK);
    view.requestLayout();
  }
  
  // Smoothly scrolls the given tab into view, adding a third of its width as margin where possible.
  private final void smoothScrollToTab(View view)
  {
    // For example, with left 100, scrollX 400 and width 150, the view scrolls by 100 - 50 - 400 =
    // -350 and ends at 50, leaving a 50px margin. The margin is skipped when scrollX is not larger
    // than the width.
    int left = view.getLeft();
    int scrollX = getScrollX();
    int measuredWidth = view.getMeasuredWidth();
    if (left < scrollX)
    {
      if (scrollX > measuredWidth) {
        smoothScrollBy(left - measuredWidth / 3 - scrollX, 0);
      } else {
        smoothScrollBy(left - scrollX, 0);
      }
      return;
    }
    int right = view.getRight();
    int visibleRight = scrollX + getWidth();
    int containerWidth = this.tabContainer.getWidth();
    if (right > visibleRight)
    {
      // The right margin is added only while the tab ends short of the container's right edge.
      if (right < containerWidth) {
        smoothScrollBy(right + measuredWidth / 3 - visibleRight, 0);
      } else {
        smoothScrollBy(right - visibleRight, 0);
      }
    }
  }
  
  /**
   * Both constructors call this, so the durations, sizes and the single tabContainer child exist
   * before any tab is added.
   */
  public void initViews(Context context)
  {
    this.addDuration = getResources().getInteger(R.integer.interval_add_tab_animation);
    this.removeDuration = getResources().getInteger(R.integer.interval_remove_tab_animation);
    Resources resources = getResources();
    this.tabHeight = resources.getDrawable(R.drawable.tab).getIntrinsicHeight();
    this.tabOverlap = ((int)resources.getDimension(R.dimen.tab_overlap));
    this.tabWidth = resources.getDimensionPixelSize(R.dimen.tab_width);
    this.tabContainer = new TabContainer(this, context);
    addView(this.tabContainer);
    setHorizontalScrollBarEnabled(false);
    setHorizontalFadingEdgeEnabled(true);
    setFadingEdgeLength(resources.getDimensionPixelSize(R.dimen.tab_horizontal_fading_edge));
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.new_tab: 
      if (this.actionListener != null) {
        this.actionListener.onAction(66060292);
      }
      StatisticsManager.getInstance().record(EventKeys.NEW_TAB, 1);
      return;
    case R.id.tab: 
      // Restyles before relayout and before notifying, so the listener and the scroll work on the
      // new active tab.
      setCurrentActiveTab(view);
      this.tabContainer.requestLayout();
      if (this.actionListener != null) {
        this.actionListener.onAction(66060293, this.tabIds.get(view));
      }
      smoothScrollToTab(this.activeTab);
      StatisticsManager.getInstance().record(EventKeys.SWITCH_TAB, 1);
      return;
    case R.id.close: 
      if (this.actionListener != null) {
        // The lookup relies on the close view's direct parent being the tab view that was
        // registered in tabIds.
        this.actionListener.onAction(66060289, this.tabIds.get(view.getParent()));
      }
      // Scrolls to the active tab as it stands after the listener call.
      smoothScrollToTab(this.activeTab);
      StatisticsManager.getInstance().record(EventKeys.CLOSE_TAB, 1);
      return;
    default: 
      return;
    }
  }
  
  /**
   * Runs after every layout pass, so the active tab stays visible when tabs are added, removed or
   * resized.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    scrollToTab(this.activeTab);
  }
  
  @Override
  public void setActionListener(ActionListener actionListener)
  {
    this.actionListener = actionListener;
  }
  
  @Override
  public void setActiveTab(int tabId)
  {
    setCurrentActiveTab((View)this.tabsById.get(tabId));
  }
  
  /**
   * The id must be registered, because there is no null check here, unlike setTabTitle.
   */
  @Override
  public void removeTab(int tabId, boolean animate)
  {
    TabView tabView = (TabView)this.tabsById.get(tabId);
    // Disabling clicks first keeps a tab that is still animating out from sending further switch
    // or close actions.
    tabView.setClickable(false);
    tabView.getCloseView().setClickable(false);
    // Once the entry is dropped, setActiveTab, setTabTitle and setCloseVisibility ignore this id.
    // The view is still a key in tabIds.
    this.tabsById.remove(tabId);
    // The animated path does not remove the view from tabContainer here.
    if (animate)
    {
      createRemoveAnimator(tabView, this.tabHeight, this.tabWidth).start();
      return;
    }
    this.tabContainer.removeView(tabView);
  }
  
  @Override
  public void addTab(int tabId, int index, boolean animate)
  {
    TabView tabView = new TabView(getContext());
    tabView.setOnClickListener(this);
    tabView.getCloseView().setOnClickListener(this);
    this.tabsById.put(tabId, tabView);
    this.tabIds.put(tabView, Integer.valueOf(tabId));
    // The animated path does not add the view to tabContainer here; only the listener built in
    // createAddAnimator receives the index.
    if (animate)
    {
      createAddAnimator(tabView, index, this.tabHeight, this.tabWidth).start();
      return;
    }
    // An index beyond the container's child count makes addView throw.
    this.tabContainer.addView(tabView, index, new LinearLayout.LayoutParams(this.tabWidth, this.tabHeight));
  }
  
  @Override
  public void setTabTitle(int tabId, String title)
  {
    TabView tabView = (TabView)this.tabsById.get(tabId);
    if (tabView != null)
    {
      tabView.setTitle(title);
      tabView.requestLayout();
    }
  }
  
  /**
   * visibility takes View constants such as View.GONE. Selecting another tab later overrides it in
   * setCurrentActiveTab.
   */
  @Override
  public void setCloseVisibility(int tabId, int visibility)
  {
    TabView tabView = (TabView)this.tabsById.get(tabId);
    if (tabView != null)
    {
      tabView.getCloseView().setVisibility(visibility);
      tabView.requestLayout();
    }
  }
}
