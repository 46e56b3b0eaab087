/*
 * Shows a horizontally scrolling row of tab titles that drives a ViewPager and keeps the selected
 * tab in view. setAdapter rebuilds the tabs inside a SlidingTabStrip child from a TabAdapter.
 * setCurrent updates the selection, moves the strip's indicator and scrolls the tab to the middle.
 * setScrollOffset passes paging progress through to the strip, and tab clicks switch the pager
 * given to setViewPager.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

@SuppressWarnings("ALL")
public class SlidingTabLayout extends HorizontalScrollView implements View.OnClickListener {


    private TabAdapter adapter;
    private ViewPager viewPager;

    private SlidingTabStrip tabStrip;

    private int currentPosition = 0;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to the full width when the tabs together are
        // narrower than the view.
        setFillViewport(true);

        // The strip is inflated without attaching and then added with match-parent width as the
        // single child a HorizontalScrollView allows.
        tabStrip = (SlidingTabStrip) LayoutInflater.from(context).inflate(R.layout.view_tab_strip, this, false);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }

    public void setAdapter(TabAdapter adapter, int position) {
        // Old tabs are removed even when the new adapter is null, which leaves an empty strip.
        this.tabStrip.removeAllViews();

        this.adapter = adapter;
        if (this.adapter != null) {
            currentPosition = position;
            // The indicator position is set before the tabs exist; the strip draws it once
            // children have been added.
            tabStrip.setScrollOffset(position, 0);

            populateTabs();
        }
    }

    private void populateTabs() {
        // Tabs are built from TabAdapter.getCount, which may differ from the pager's count; onClick guards
        // that mismatch.
        for (int i = 0; i < adapter.getCount(); i++) {
            RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout
                    .item_scroll_tab_new, tabStrip, false);
            TextView text = (TextView) tabView.findViewById(R.id.tab_text);
            text.setText(adapter.getTitle(i));
            tabView.setOnClickListener(this);
            tabStrip.addView(tabView);
            if (currentPosition == i) {
                tabView.setSelected(true);
                text.setSelected(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the stored position so the selected tab is scrolled into place after
        // attaching.
        if (adapter != null) {
            setCurrent(currentPosition);
        }
    }

    public void setCurrent(int current) {
        int count = tabStrip.getChildCount();
        if (count == 0) return;
        if (current < 0 || current >= count) return;
        currentPosition = current;

        // 设置position左坐标和右坐标
        for (int j = 0; j < tabStrip.getChildCount(); j++) {
            if (current == j) {
                tabStrip.setScrollOffset(j, 0);
                // setSelected on a ViewGroup also passes the state to its children, such as the
                // title text.
                tabStrip.getChildAt(j).setSelected(true);
            } else {
                tabStrip.getChildAt(j).setSelected(false);
            }
        }
        scrollToTab(current);
    }

    private void scrollToTab(int tabIndex) {
        final int tabCount = tabStrip.getChildCount();
        if (tabCount < 0 || tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Puts the tab's centre at the view's centre: a tab at left 600 and 120 wide in a
            // 400px view gives 600 - (200 - 60) = 460; HorizontalScrollView clamps values outside
            // its scroll range.
            int scrollX = selectedChild.getLeft() - (getWidth() / 2 - selectedChild.getMeasuredWidth() / 2);
            scrollTo(scrollX, 0);
        }
    }

    @Override
    public void onClick(View clickedView) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            if (clickedView == tabStrip.getChildAt(i)) {
                if (viewPager != null && viewPager.getAdapter() != null) {
                    // Taps on tabs beyond the pager adapter's count are ignored; onClick only
                    // moves the pager and does not call setCurrent itself.
                    if (i < viewPager.getAdapter().getCount()) {
                        viewPager.setCurrentItem(i, true);
                    }
                }
            }
        }
    }

    public void setScrollOffset(int position, float positionOffset) {
        tabStrip.setScrollOffset(position, positionOffset);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event, not only horizontal drags, asks the parent not to intercept, so the parent
        // cannot take over a gesture that starts here.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public interface TabAdapter {

        int getCount();

        /**
         * Return the title of the item at {@code position}. This is used as the title in the tab strip.
         *
         * @param position the position of the title requested
         * @return the title of the item at {@code position}
         */
        String getTitle(int position);

    }

}
