/*
 * Stand-in for HeaderViewPager's HeaderScrollHelper (com.lzy.widget): knows the scrollable view
 * (list, scroll view, ...) of the page shown under a HeaderViewPager's header, and whether it is
 * scrolled to its top.
 */
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {

    /** A page of a HeaderViewPager, e.g. a fragment, that names its scrollable view. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.currentContainer = container;
    }

    public ScrollableContainer getCurrentScrollableContainer() {
        return currentContainer;
    }

    /** Whether the current scrollable view is at its top (true when there is none). */
    public boolean isTop() {
        View view = currentContainer == null ? null : currentContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
