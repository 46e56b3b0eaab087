package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that works nested inside another horizontally scrolling parent (e.g. an inner pager
 * in an outer pager): while a horizontal drag can still move this pager it keeps the parent from
 * intercepting, and at its first/last page it lets the parent take the gesture. It also swallows
 * the "pointerIndex out of range" errors the support ViewPager throws on some multi-touch
 * sequences.
 */
public class HkViewPager extends ViewPager {

    private float downX;
    private float downY;

    public HkViewPager(Context context) {
        super(context);
    }

    public HkViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                requestParentDisallow(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Dragging right shows the previous page: canScrollHorizontally(-1).
                    requestParentDisallow(canScrollHorizontally(dx > 0 ? -1 : 1));
                } else if (Math.abs(dy) > Math.abs(dx)) {
                    requestParentDisallow(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestParentDisallow(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void requestParentDisallow(boolean disallow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
