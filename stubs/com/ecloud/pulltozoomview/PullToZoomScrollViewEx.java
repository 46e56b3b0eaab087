/*
 * Stand-in for PullToZoomView's PullToZoomScrollViewEx (com.ecloud.pulltozoomview): a scroll view
 * whose top is a header area (a zoom view, e.g. a background image, under a header view) followed
 * by the scroll content. Pulling down while scrolled to the top stretches the header area (when
 * zooming is enabled) and it springs back on release; with parallax on, the header area scrolls
 * away at half speed.
 */
package com.ecloud.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Nests a ScrollView holding a FrameLayout header area, with the zoom view under the header view,
 * above the content. Pulling down at the top grows the area by half the finger's travel, and a 200
 * ms animation shrinks it back on release. The constructor reads no XML attributes, unlike the
 * library, which can take its zoom view, header view and parallax setting from the layout.
 */
public class PullToZoomScrollViewEx extends LinearLayout {

    /** The stretch follows the finger at half its travel. */
    private static final float FRICTION = 2.0f;

    private final InternalScrollView rootView;
    private final LinearLayout rootContainer;
    private final FrameLayout headerContainer;
    private View zoomView;
    private View headerView;
    private View contentView;
    private boolean zoomEnabled = true;
    private boolean parallax = true;
    /** The header area's height when not stretched; 0 until known. */
    private int headerHeight;
    private ValueAnimator springBack;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rootView = new InternalScrollView(context);
        rootView.setFillViewport(true);
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(VERTICAL);
        headerContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(rootContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The view shown on top of the zoom view in the header area. */
    public void setHeaderView(View view) {
        if (view == null || view == headerView) {
            return;
        }
        if (headerView != null) {
            headerContainer.removeView(headerView);
        }
        detach(view);
        headerView = view;
        headerContainer.addView(view);
    }

    /** The view that fills the header area and is stretched by pulling. */
    public void setZoomView(View view) {
        if (view == null || view == zoomView) {
            return;
        }
        if (zoomView != null) {
            headerContainer.removeView(zoomView);
        }
        detach(view);
        zoomView = view;
        headerContainer.addView(view, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The content under the header area. */
    public void setScrollContentView(View view) {
        if (view == null || view == contentView) {
            return;
        }
        if (contentView != null) {
            rootContainer.removeView(contentView);
        }
        detach(view);
        contentView = view;
        rootContainer.addView(view);
    }

    /** Size of the header area; its height is the one the area springs back to. */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        headerContainer.setLayoutParams(layoutParams);
        headerHeight = layoutParams.height > 0 ? layoutParams.height : 0;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
        if (!parallax) {
            headerContainer.setTranslationY(0);
        }
    }

    public boolean isParallax() {
        return parallax;
    }

    /** The scroll view holding the header area and the content. */
    public View getPullRootView() {
        return rootView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getZoomView() {
        return zoomView;
    }

    private int restingHeight() {
        if (headerHeight <= 0) {
            headerHeight = headerContainer.getHeight();
        }
        return headerHeight;
    }

    private void setHeaderAreaHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
    }

    private void springBack() {
        final int resting = restingHeight();
        int current = headerContainer.getHeight();
        if (resting <= 0 || current <= resting) {
            return;
        }
        if (springBack != null) {
            springBack.cancel();
        }
        springBack = ValueAnimator.ofInt(current, resting);
        springBack.setDuration(200);
        springBack.setInterpolator(new DecelerateInterpolator());
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderAreaHeight((Integer) animation.getAnimatedValue());
            }
        });
        springBack.start();
    }

    private class InternalScrollView extends ScrollView {

        private float lastY;
        private boolean zooming;

        InternalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (parallax) {
                headerContainer.setTranslationY(Math.max(0, t) / 2f);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!zoomEnabled) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    zooming = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float dy = ev.getY() - lastY;
                    lastY = ev.getY();
                    int resting = restingHeight();
                    int current = headerContainer.getHeight();
                    if (resting > 0 && getScrollY() == 0 && (dy > 0 || current > resting)) {
                        zooming = true;
                        if (springBack != null) {
                            springBack.cancel();
                        }
                        setHeaderAreaHeight(Math.max(resting, current + (int) (dy / FRICTION)));
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (zooming) {
                        zooming = false;
                        springBack();
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        }
    }
}
