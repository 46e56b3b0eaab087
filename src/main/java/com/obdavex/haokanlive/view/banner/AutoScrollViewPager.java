package com.obdavex.haokanlive.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that moves to the next page every interval and wraps from the last page back to
 * the first. Scrolling pauses while a finger is down and while the view is off the window.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 3000;

    /**
     * Posting on the main looper keeps every page change on the UI thread, where the pager may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = DEFAULT_INTERVAL;
    /**
     * Set by startAutoScroll; touch and detach only pause the timer while this stays set.
     */
    private boolean autoScroll;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With 4 pages, page 3 gives (3 + 1) % 4 = 0, so the pager wraps to the first
                // page.
                int next = (getCurrentItem() + 1) % adapter.getCount();
                // Jumping back to page 0 is not animated, so the pager does not sweep through
                // every page in between.
                setCurrentItem(next, next != 0);
            }
            // The task re-posts itself even when there is nothing to scroll, so pages added later
            // start moving without another startAutoScroll call.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Time between two page changes, in milliseconds. Takes effect from the next page change.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Starts, or restarts, the timer. The first page change comes after delay milliseconds, the
     * later ones after each interval.
     */
    public void startAutoScroll(int delay) {
        autoScroll = true;
        // Removing first keeps at most one pending run, so calling this twice does not double the
        // rate.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Nothing is posted while the finger is down, so the page never changes under a
                // drag.
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(scrollTask);
                // The next change comes one full interval after the finger lifts.
                handler.postDelayed(scrollTask, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // autoScroll stays set, so onAttachedToWindow resumes the timer when the view returns.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
