/*
 * Shows one ViewAnimator child at a time for four states: empty, error, loading and content. Each
 * state's view is created only on its first show, from a ViewStub with a fixed id if one is found,
 * or else by inflating its layout as a new last child. Show calls do not switch at once: they
 * store the target index in pendingChild and post displayRunnable, so of several calls made before
 * the posted runnable runs, only the last is displayed. A click on the error view drops every
 * child after the first and then calls the ContentListener.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.obdavex.haokanlive.R;

public class ContainerLayout extends ViewAnimator implements View.OnClickListener {
    private int emptyViewRes;

    private int errorViewRes;

    private int loadingViewRes;

    private int contentViewRes;

    private View emptyView;

    private View errorView;

    private View loadingView;

    private View contentView;

    /**
     * Index a posted switch will display, or -1 once it has run; it starts at 0, so showing child
     * 0 before any switch returns without posting.
     */
    private int pendingChild;

    private ContentListener contentListener;

    public ContainerLayout(Context context) {
        super(context);
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices 0 to 3 give the empty, error, loading and content layouts; content defaults to
        // 0, so showContent can fall back to the layout_content child.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContainerLayout);

        setEmptyView(ta.getResourceId(0, R.layout.view_content_empty));
        setErrorView(ta.getResourceId(1, R.layout.view_content_error));
        setLoadingView(ta.getResourceId(2, R.layout.view_content_loading));
        setContentView(ta.getResourceId(3, 0));

        ta.recycle();
    }

    /**
     * Before inflation this only records the id; an inflated view with a new id is removed so the
     * next show inflates the new layout. The other three setters keep the same rule.
     */
    public void setContentView(@LayoutRes int layoutId) {
        if (contentView != null) {
            if (contentViewRes == layoutId) return;

            removeView(contentView);

            contentView = null;
        }

        contentViewRes = layoutId;
    }

    public void setEmptyView(@LayoutRes int layoutId) {
        if (emptyView != null) {
            if (emptyViewRes == layoutId) return;

            removeView(emptyView);

            emptyView = null;
        }

        emptyViewRes = layoutId;
    }

    public void setErrorView(@LayoutRes int layoutId) {
        if (errorView != null) {
            if (errorViewRes == layoutId) return;

            removeView(errorView);

            errorView = null;
        }

        errorViewRes = layoutId;
    }

    /**
     * Has effect only once showError has inflated the error view, which must hold a TextView with
     * id error_tips.
     */
    public void setErrorViewTips(String tips){
        if (errorView!=null){
            TextView errorTips = (TextView) errorView.findViewById(R.id.error_tips);
            errorTips.setText(tips);
        }
    }

    public void setLoadingView(@LayoutRes int layoutId) {
        if (loadingView != null) {
            if (loadingViewRes == layoutId) return;

            removeView(loadingView);

            loadingView = null;
        }

        loadingViewRes = layoutId;
    }

    public View showEmpty() {
        if (emptyView == null) emptyView = inflateView(R.id.vs_layout_empty, emptyViewRes);

        return showView(emptyView);
    }

    public View showError() {
        if (errorView == null) {
            errorView = inflateView(R.id.vs_layout_error, errorViewRes);

            if (errorView != null)
                errorView.setOnClickListener(this);
        }

        return showView(errorView);
    }

    public void showLoading() {
        if (loadingView == null) loadingView = inflateView(R.id.vs_layout_loading, loadingViewRes);

        showView(loadingView);
    }

    public void showContent() {
        if (contentView == null) contentView = inflateView(R.id.vs_layout_content, contentViewRes);

        if (contentView == null) contentView = findViewById(R.id.layout_content);

        showView(contentView);
    }

    private View inflateView(@IdRes int id, @LayoutRes int layoutId) {
        // A view found by this id is cast to ViewStub without a check; inflating replaces the
        // stub, so this branch runs once per stub.
        View view = findViewById(id);

        if (view != null) {
            ViewStub stub = (ViewStub) view;

            stub.setLayoutResource(layoutId);

            return stub.inflate();
        } else {
            // Layout 0 means the state has no view, and the caller gets null.
            if (layoutId == 0) return null;

            LayoutInflater inflater = LayoutInflater.from(getContext());

            // With attachToRoot true inflate returns the ContainerLayout itself, not the new
            // layout, so the new layout is taken as the last child.
            inflater.inflate(layoutId, this, true);
            return getChildAt(getChildCount() - 1);
        }
    }

    private View showView(View view) {
        int id = indexOfChild(view);

        if (id != -1) {
            // Skip if this index is already pending, or if nothing is pending and the view is
            // already on screen.
            if (pendingChild == id || (pendingChild == -1 && view.isShown())) return view;
        }

        pendingChild = id;

        // Dropping the earlier post applies only the latest target: showLoading then showContent
        // in one pass displays only content.
        removeCallbacks(displayRunnable);

        post(displayRunnable);

        return view;
    }

    private final Runnable displayRunnable = new Runnable() {
        @Override public void run() {
            setDisplayedChild(pendingChild);

            pendingChild = -1;
        }
    };

    public void setContentListener(ContentListener listener) {
        this.contentListener = listener;
    }

    @Override public void onClick(View view) {
        if (view == errorView && contentListener != null) {
            clearViews();

            contentListener.onContentClick(errorView);
        }
    }

    private void clearViews() {
        // remove every child after the first, from the end so no index is skipped
        if (getChildCount() > 1)
            for (int i = getChildCount() - 1; i >= 1; i--) removeViewAt(i);

        emptyView = null;

        errorView = null;

        loadingView = null;

        // Content is kept only while it is still attached; the other views are forgotten, and
        // because stubs after the first child were removed, their next show uses the inflater
        // branch.
        if (contentView != null && indexOfChild(contentView) == -1) contentView = null;
    }

    public interface ContentListener {
        void onContentClick(View view);
    }
}
