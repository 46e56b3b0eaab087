/*
 * Centers an ImageView holding the main_whale_anim frame animation and plays it in a loop only
 * while the layout is visible. onVisibilityChanged drives startLoading and stopLoading, and
 * onMeasure sizes the image relative to the layout's width.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdavex.haokanlive.R;

public class LoadingLayout extends FrameLayout {
    // 显示鲸鱼动画
    private ImageView imageView;
    private Drawable drawable;
    private AnimationDrawable animationDrawable;


    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    private void initView(Context context) {
        imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(imageView, params);
        drawable = getResources().getDrawable(R.drawable.main_whale_anim);
        imageView.setImageDrawable(drawable);
        // This cast requires the drawable resource to be an animation list; any other type throws
        // at construction.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LayoutParams params = (FrameLayout.LayoutParams)imageView.getLayoutParams();
        // Both sides use the measured width, so a width of 600 gives a square 300x300 image. These
        // params are set after super.onMeasure has measured the child, so they apply on a later
        // layout pass.
        params.width = getMeasuredWidth() / 2;
        params.height = getMeasuredWidth() / 2;
    }

    public void startLoading() {
        // With these null checks, a call that arrives before initView has run does nothing.
        if (imageView != null && drawable != null) {
            // Turning off one-shot makes the animation loop until stopLoading is called.
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }
    }

    public void stopLoading() {
        if (imageView != null && drawable != null) {
            animationDrawable.stop();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startLoading();
        } else {
            stopLoading();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
