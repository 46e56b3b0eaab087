/*
 * Lays out tab views in a row and draws a thin full-width underline and a pill-shaped indicator
 * under the selected tab. setScrollOffset stores the selected index and a fraction from 0 to 1
 * toward the next tab. onDraw uses that fraction to interpolate the indicator's edges between the
 * two tabs. Sizes and colors come from styleable attributes with pixel defaults.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obdavex.haokanlive.R;

@SuppressWarnings("ALL")
public class SlidingTabStrip extends LinearLayout {

    private int selectedIndex;
    private float positionOffset;

    private int selectedColor;
    private int defaultColor;
    private float cornerRadius;
    private float indicatorInset;

    private Paint indicatorPaint;
    private Paint underlinePaint;


    private int underlineHeight;
    private int indicatorHeight;

    private Context context;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // A LinearLayout skips onDraw by default, so this is needed for the underline and
        // indicator to be drawn at all.
        setWillNotDraw(false);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabStrip);
        // Defaults are raw pixel counts, not dp: a 1px underline, a 6px indicator, a 4px corner
        // radius and a 30px inset from each tab edge.
        underlineHeight = a.getDimensionPixelSize(3, 1);
        indicatorHeight = a.getDimensionPixelSize(2, 6);

        selectedColor = a.getColor(0, 0x4F90FF);
        defaultColor = a.getColor(1, 0xCCCCCC);
        cornerRadius = a.getDimensionPixelSize(4, 4);
        indicatorInset = a.getDimensionPixelSize(5, 30);
        a.recycle();

        underlinePaint = new Paint();
        underlinePaint.setAntiAlias(true);
        underlinePaint.setColor(defaultColor);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(selectedColor);
    }

    public void setScrollOffset(int selectedIndex, float offset) {
        this.selectedIndex = selectedIndex;
        this.positionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getHeight();
        final int childCount = getChildCount();


        // Thin underline across the full width
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, underlinePaint);


        if (childCount > 0) {
            // selectedIndex must be a valid child index here, since getChildAt returns null
            // outside that range.
            View selectedTab = getChildAt(selectedIndex);
            //当前item坐标
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            if (positionOffset > 0f && selectedIndex < (getChildCount() - 1)) {
                View nextTab = getChildAt(selectedIndex + 1);
                // Linear interpolation: with offset 0.25, a current left of 0 and a next left of
                // 200, the left edge is 0.75 * 0 + 0.25 * 200 = 50. The last tab never
                // interpolates, since it has no next tab.
                left = (int) (positionOffset * nextTab.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTab.getRight() + (1.0f - positionOffset) * right);
            }
            indicatorPaint.setStyle(Paint.Style.FILL);
            indicatorPaint.setColor(selectedColor);

            Path path = new Path();
            // The path is a bar indicatorHeight tall along the bottom, inset by indicatorInset on
            // each side. Each end is closed by a cubic curve bulging outward by indicatorHeight,
            // which gives rounded caps.
            path.moveTo(left + indicatorInset, height - indicatorHeight);
            path.lineTo(right - indicatorInset, height - indicatorHeight);
            path.cubicTo(right - indicatorInset + indicatorHeight, height - indicatorHeight, right - indicatorInset
                    + indicatorHeight, height, right - indicatorInset, height);
            path.lineTo(left + indicatorInset, height);
            path.cubicTo(left + indicatorInset - indicatorHeight, height, left + indicatorInset - indicatorHeight,
                    height - indicatorHeight, left + indicatorInset, height - indicatorHeight);
            path.close();
            canvas.drawPath(path, indicatorPaint);
        }
    }
}
