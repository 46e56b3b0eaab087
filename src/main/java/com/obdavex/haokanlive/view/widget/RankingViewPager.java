/*
 * Keeps the parent from stealing horizontal swipes while letting vertical drags go to the parent.
 * On touch-down it asks the parent not to intercept. On each move it keeps that request only while
 * the horizontal distance from the down point exceeds the vertical one, and otherwise releases it.
 * The paging itself is left to ViewPager.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RankingViewPager extends ViewPager {

    private float touchStartX;
    private float touchStartY;

    public RankingViewPager(Context context) {
        super(context);
    }

    public RankingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float touchEndX;
        float touchEndY;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are stored so later moves are compared against this
                // starting point.
                touchStartX = ev.getRawX();
                touchStartY = ev.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                touchEndX = ev.getRawX();
                touchEndY = ev.getRawY();
                if (Math.abs(touchEndX - touchStartX) > Math.abs(touchEndY - touchStartY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
