/*
 * Stand-in for the pullrefreshview library's PullableRecyclerView (com.ybao.pullrefreshview): a
 * RecyclerView that drives the BaseHeaderView and BaseFooterView placed next to it in the same
 * parent. Dragging down while the list is at its top opens the header (refresh on release past
 * its refresh height); reaching the end of the list, by scrolling or by dragging up, starts the
 * footer's load-more.
 */
package com.ybao.pullrefreshview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ybao.pullrefreshview.layout.BaseFooterView;
import com.ybao.pullrefreshview.layout.BaseHeaderView;

public class PullableRecyclerView extends RecyclerView {

    /** The header opens by half the finger's travel, so it feels resisted. */
    private static final float PULL_RESISTANCE = 0.5f;

    private final int touchSlop;
    private float lastY;
    private float downY;
    private boolean pullingHeader;

    public PullableRecyclerView(Context context) {
        this(context, null);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !canScrollVertically(1)) {
                    startLoadIfIdle();
                }
            }
        });
    }

    /** The header among this view's siblings, or null if there is none. */
    public BaseHeaderView getHeaderView() {
        return findSibling(BaseHeaderView.class);
    }

    /** The footer among this view's siblings, or null if there is none. */
    public BaseFooterView getFooterView() {
        return findSibling(BaseFooterView.class);
    }

    private <T extends View> T findSibling(Class<T> type) {
        if (!(getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    private void startLoadIfIdle() {
        BaseFooterView footer = getFooterView();
        BaseHeaderView header = getHeaderView();
        if (footer != null && !footer.isLoading() && (header == null || !header.isRefreshing())) {
            footer.startLoad();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = e.getY();
            pullingHeader = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            BaseHeaderView header = getHeaderView();
            if (header != null && !header.isRefreshing() && e.getY() - downY > touchSlop
                    && !canScrollVertically(-1)) {
                lastY = e.getY();
                pullingHeader = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        BaseHeaderView header = getHeaderView();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                pullingHeader = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = e.getY() - lastY;
                lastY = e.getY();
                if (header != null && !header.isRefreshing()
                        && (pullingHeader || (dy > 0 && !canScrollVertically(-1)))) {
                    pullingHeader = true;
                    int opened = header.getVisibleHeight() + (int) (dy * PULL_RESISTANCE);
                    header.pullTo(opened);
                    if (opened <= 0) {
                        // Pushed back shut: the list scrolls normally again.
                        pullingHeader = false;
                    }
                    return true;
                }
                if (dy < 0 && !canScrollVertically(1)) {
                    startLoadIfIdle();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingHeader && header != null) {
                    pullingHeader = false;
                    header.release();
                    return true;
                }
                pullingHeader = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
