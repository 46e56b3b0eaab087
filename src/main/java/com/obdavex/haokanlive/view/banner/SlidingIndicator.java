package com.obdavex.haokanlive.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, centred in the view. The highlighted dot slides between two dots as
 * the pager is dragged. Add it to a pager with addOnPageChangeListener.
 */
public class SlidingIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private int count;
    private int currentPage;
    private float pageOffset;

    public SlidingIndicator(Context context) {
        this(context, null);
    }

    public SlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 10 * density;
        normalPaint.setColor(Color.parseColor("#66FFFFFF"));
        selectedPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the number of dots and moves the highlight back to the first one when it would fall
     * outside the new count. One page or none draws nothing.
     */
    public void setCount(int count) {
        // A negative count is treated as zero.
        this.count = Math.max(count, 0);
        if (currentPage >= this.count) {
            currentPage = 0;
        }
        // A drag offset left from the old row would otherwise draw the highlight between two dots.
        pageOffset = 0;
        // The measured width depends on count, so a new layout pass is needed and not only a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dot centres are spacing apart. With 3 dots, radius 3 and spacing 10: 3 * 6 + 2 * 4 = 26
        // px, plus padding.
        int desiredWidth = (int) (count * 2 * radius + Math.max(count - 1, 0) * (spacing - 2 * radius))
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 1) {
            return;
        }
        // This is the distance from the first centre to the last, so startX is the first dot's
        // centre, not its left edge.
        float rowWidth = (count - 1) * spacing;
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, normalPaint);
        }
        // The last page slides towards nothing, so the highlight stays on it.
        int page = Math.min(currentPage, count - 1);
        // Page 1 with offset 0.5 draws the highlight halfway between dots 1 and 2.
        float position = page + (page < count - 1 ? pageOffset : 0f);
        canvas.drawCircle(startX + position * spacing, cy, radius, selectedPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the left-hand visible page, with an offset from 0 towards 1 for the
        // next page.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
