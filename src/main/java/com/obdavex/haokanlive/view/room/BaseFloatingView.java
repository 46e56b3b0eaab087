/*
 * Base for a view that floats in its own window and can be dragged. addToWindow attaches a view
 * through the window manager with toast-type, translucent params and keeps those params. Touches
 * on this view go to a GestureDetector whose scroll callback moves the window by the finger's
 * travel. addToWindow must run first, because onScroll uses the stored manager and params.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BaseFloatingView extends FrameLayout implements GestureDetector.OnGestureListener {

    protected final Context context;
    protected WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float downRawX;
    private float downRawY;

    private GestureDetector gestureDetector;

    public BaseFloatingView(@NonNull Context context) {
        this(context, null);
    }

    public BaseFloatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFloatingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
    }

    protected void addToWindow(View view) {
        addToWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected void addToWindow(View view, int width, int height) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        // Not focusable, so key input stays with the window behind; touches outside this window
        // are still reported to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        windowManager.addView(view, layoutParams);
    }

    protected void removeFromWindow() {
        if (windowManager != null) {
            // Removes this view, not the view passed to addToWindow, so the two calls match only
            // when this view was the one added.
            windowManager.removeViewImmediate(BaseFloatingView.this);
        }
        windowManager = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stores the starting point in screen coordinates, which onScroll then uses as the last
        // seen position.
        downRawX = e.getRawX();
        downRawY = e.getRawY();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float rawX = e2.getRawX();
        float rawY = e2.getRawY();

        final float moveX = rawX - downRawX;
        final float moveY = rawY - downRawY;

        // Moves by the travel since the previous event, then resets the reference point, so each
        // step adds only new movement. For example, down at (100, 200) and a move to (130, 190)
        // shift the window by 30 and minus 10. The compound assignment drops fractions into the
        // int fields.
        layoutParams.x += moveX;
        layoutParams.y += moveY;

        windowManager.updateViewLayout(this, layoutParams);
        downRawX = rawX;
        downRawY = rawY;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
