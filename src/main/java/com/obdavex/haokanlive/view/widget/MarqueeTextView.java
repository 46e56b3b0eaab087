package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView that scrolls its text from right to left forever, whether or not it has
 * focus. The text enters at the right edge, leaves at the left edge and starts again. The speed is
 * in pixels per frame (see {@link #setSpeed(int)}).
 */
public class MarqueeTextView extends TextView {

    private int speed = 1;
    // Distance the text has moved left from its start position at the right edge.
    private float offset;
    private boolean running;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    public void setSpeed(int speed) {
        this.speed = Math.max(1, speed);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text starts again from the right edge.
        offset = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        String content = text.toString();
        float textWidth = paint.measureText(content);
        int left = getPaddingLeft();
        int availableWidth = getWidth() - left - getPaddingRight();
        if (availableWidth <= 0) {
            return;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float baseline = getPaddingTop() + (contentHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        float x = left + availableWidth - offset;

        canvas.save();
        canvas.clipRect(left, getPaddingTop(), left + availableWidth, getHeight() - getPaddingBottom());
        canvas.drawText(content, x, baseline, paint);
        canvas.restore();

        if (running) {
            offset += speed;
            // Once the text has fully left at the left edge, it re-enters from the right.
            if (offset > availableWidth + textWidth) {
                offset = 0;
            }
            postInvalidateOnAnimation();
        }
    }
}
