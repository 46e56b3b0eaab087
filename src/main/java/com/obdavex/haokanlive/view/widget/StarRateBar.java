package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars of which the first {@link #setFull(int) full} are filled. Read-only by
 * default (rating display in comment lists); with {@link #setEditable(boolean)} a tap or drag
 * sets the rating, from 1 to 5.
 */
public class StarRateBar extends View {

    public static final int STAR_COUNT = 5;

    private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private int full;
    private boolean editable;
    private float density;

    public StarRateBar(Context context) {
        this(context, null);
    }

    public StarRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        fullPaint.setColor(Color.parseColor("#FFB400"));
        emptyPaint.setColor(Color.parseColor("#D8D8D8"));
    }

    /**
     * Sets how many stars are filled; values are clamped to 0..5.
     */
    public void setFull(int full) {
        int value = Math.max(0, Math.min(STAR_COUNT, full));
        if (value != this.full) {
            this.full = value;
            invalidate();
        }
    }

    public int getFull() {
        return full;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default: 14 dp stars with 4 dp gaps.
        int star = Math.round(14 * density);
        int gap = Math.round(4 * density);
        int w = getPaddingLeft() + getPaddingRight() + STAR_COUNT * star + (STAR_COUNT - 1) * gap;
        int h = getPaddingTop() + getPaddingBottom() + star;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float starSize() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each star cell is the star plus a gap of 2/7 of its size, except after the last one.
        float byWidth = w / (STAR_COUNT + (STAR_COUNT - 1) * 2f / 7f);
        return Math.max(0, Math.min(byWidth, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        if (size <= 0) {
            return;
        }
        float gap = size * 2f / 7f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left + size / 2f, top + size / 2f, size / 2f);
            canvas.drawPath(starPath, i < full ? fullPaint : emptyPaint);
        }
    }

    private void buildStar(float cx, float cy, float outer) {
        float inner = outer * 0.4f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = (i % 2 == 0) ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            float size = starSize();
            float cell = size + size * 2f / 7f;
            if (cell > 0) {
                int index = (int) ((event.getX() - getPaddingLeft()) / cell) + 1;
                setFull(Math.max(1, index));
            }
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
