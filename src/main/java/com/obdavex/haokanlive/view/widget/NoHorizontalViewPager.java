/*
 * Turns off finger paging in a ViewPager by neither intercepting nor handling touches, so pages
 * change only from code.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoHorizontalViewPager extends ViewPager
    {

        public NoHorizontalViewPager(Context context)
        {
            super(context);
        }

        public NoHorizontalViewPager(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            // Returning false lets every touch through to the child views, so page content stays
            // interactive.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            // Unconsumed touches also reach the pager here; ignoring them keeps swipes from paging.
            return false;
        }
    }
