/*
 * Stand-in for the pullrefreshview library's BaseFooterView (com.ybao.pullrefreshview): the
 * load-more footer placed below a PullableRecyclerView. It is collapsed (height 0) while idle;
 * when the list reaches its end and is scrolled or pulled further up, it opens and tells its
 * OnLoadListener to load more until stopLoad() closes it again.
 */
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseFooterView extends FrameLayout {

    /** Collapsed, nothing going on. */
    public static final int STATE_NONE = 0;
    /** Loading until stopLoad() is called. */
    public static final int STATE_LOADING = 1;

    private int state = STATE_NONE;
    private int loadHeight;
    private OnLoadListener onLoadListener;
    private TextView defaultLabel;

    public BaseFooterView(Context context) {
        this(context, null);
    }

    public BaseFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() == 0) {
            // No content of its own: show a plain status line.
            defaultLabel = new TextView(getContext());
            defaultLabel.setGravity(Gravity.CENTER);
            addView(defaultLabel, new LayoutParams(LayoutParams.MATCH_PARENT, loadHeight,
                    Gravity.TOP));
            onStateChange(state);
        }
        applyHeight();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /** Height of the footer while loading. */
    public int getLoadHeight() {
        return loadHeight;
    }

    public void setLoadHeight(int loadHeight) {
        this.loadHeight = loadHeight;
    }

    public int getState() {
        return state;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /** Opens the footer and asks the listener to load more; ignored while already loading. */
    public void startLoad() {
        if (state == STATE_LOADING) {
            return;
        }
        setState(STATE_LOADING);
        applyHeight();
        if (onLoadListener != null) {
            onLoadListener.onLoad(this);
        }
    }

    /** Ends the load and collapses the footer. */
    public void stopLoad() {
        setState(STATE_NONE);
        applyHeight();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            onStateChange(newState);
        }
    }

    /** Called when the state changes; subclasses update their own content here. */
    protected void onStateChange(int state) {
        if (defaultLabel != null) {
            defaultLabel.setText(state == STATE_LOADING ? "正在加载..." : "");
        }
    }

    private void applyHeight() {
        int height = state == STATE_LOADING ? loadHeight : 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public interface OnLoadListener {
        void onLoad(BaseFooterView footerView);
    }
}
