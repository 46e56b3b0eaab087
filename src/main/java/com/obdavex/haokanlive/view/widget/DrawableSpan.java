package com.obdavex.haokanlive.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Replaces the spanned characters with a drawable (e.g. a level badge in a chat line). The
 * drawable is scaled to the line's text height, keeping its aspect ratio, and centred vertically
 * on the text.
 */
public class DrawableSpan extends ReplacementSpan {

    private final Drawable drawable;
    // Gap after the drawable so the following text does not touch it.
    private static final float GAP_RATIO = 0.25f;

    public DrawableSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    private int drawableHeight(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return fm.descent - fm.ascent;
    }

    private int drawableWidth(int height) {
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();
        if (iw <= 0 || ih <= 0) {
            return height;
        }
        return Math.round(height * (float) iw / ih);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int height = drawableHeight(paint);
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        return drawableWidth(height) + Math.round(height * GAP_RATIO);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        int height = drawableHeight(paint);
        int width = drawableWidth(height);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centre the drawable on the text box (baseline + ascent .. baseline + descent).
        int textTop = y + fm.ascent;
        int textBottom = y + fm.descent;
        int drawTop = (textTop + textBottom - height) / 2;
        canvas.save();
        canvas.translate(x, drawTop);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        canvas.restore();
    }
}
