/*
 * Stand-in for the pullrefreshview library's BaseHeaderView (com.ybao.pullrefreshview): the
 * pull-to-refresh header placed above a PullableRecyclerView. It is collapsed (height 0) while
 * idle, grows as the list is pulled down at its top, and, released past its refresh height, stays
 * open and tells its OnRefreshListener to refresh until stopRefresh() closes it again.
 */
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseHeaderView extends FrameLayout {

    /** Collapsed, nothing going on. */
    public static final int STATE_NONE = 0;
    /** Being pulled, not yet far enough to refresh on release. */
    public static final int STATE_PULLING = 1;
    /** Pulled far enough: releasing now starts a refresh. */
    public static final int STATE_RELEASE_TO_REFRESH = 2;
    /** Refreshing until stopRefresh() is called. */
    public static final int STATE_REFRESHING = 3;

    private int state = STATE_NONE;
    private int visibleHeight = 0;
    private int refreshHeight;
    private OnRefreshListener onRefreshListener;
    private TextView defaultLabel;

    public BaseHeaderView(Context context) {
        this(context, null);
    }

    public BaseHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() == 0) {
            // No content of its own: show a plain status line at the bottom edge.
            defaultLabel = new TextView(getContext());
            defaultLabel.setGravity(Gravity.CENTER);
            addView(defaultLabel, new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight,
                    Gravity.BOTTOM));
            onStateChange(state);
        }
        applyVisibleHeight();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Height the header must be pulled open to start a refresh; also its height while refreshing. */
    public int getRefreshHeight() {
        return refreshHeight;
    }

    public void setRefreshHeight(int refreshHeight) {
        this.refreshHeight = refreshHeight;
    }

    public int getState() {
        return state;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    /** Opens the header to the given pulled distance (ignored while refreshing). */
    public void pullTo(int distance) {
        if (state == STATE_REFRESHING) {
            return;
        }
        visibleHeight = Math.max(0, distance);
        applyVisibleHeight();
        if (visibleHeight == 0) {
            setState(STATE_NONE);
        } else if (visibleHeight >= refreshHeight) {
            setState(STATE_RELEASE_TO_REFRESH);
        } else {
            setState(STATE_PULLING);
        }
    }

    /** The pull has ended: refresh if pulled far enough, otherwise collapse. */
    public void release() {
        if (state == STATE_RELEASE_TO_REFRESH) {
            startRefresh();
        } else if (state != STATE_REFRESHING) {
            collapse();
        }
    }

    /** Opens the header to its refresh height and asks the listener to refresh. */
    public void startRefresh() {
        if (state == STATE_REFRESHING) {
            return;
        }
        visibleHeight = refreshHeight;
        applyVisibleHeight();
        setState(STATE_REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Ends the refresh (or any pull) and collapses the header. */
    public void stopRefresh() {
        collapse();
    }

    private void collapse() {
        visibleHeight = 0;
        applyVisibleHeight();
        setState(STATE_NONE);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            onStateChange(newState);
        }
    }

    /** Called when the state changes; subclasses update their own content here. */
    protected void onStateChange(int state) {
        if (defaultLabel == null) {
            return;
        }
        switch (state) {
            case STATE_PULLING:
                defaultLabel.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                defaultLabel.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                defaultLabel.setText("正在刷新...");
                break;
            default:
                defaultLabel.setText("");
                break;
        }
    }

    private void applyVisibleHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != visibleHeight) {
            params.height = visibleHeight;
            setLayoutParams(params);
        }
    }

    public interface OnRefreshListener {
        void onRefresh(BaseHeaderView headerView);
    }
}
