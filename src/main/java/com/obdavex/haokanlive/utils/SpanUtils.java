package com.obdavex.haokanlive.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;

import com.obdavex.haokanlive.HkApplication;

/**
 * Builds styled text piece by piece:
 * <pre>
 * new SpanUtils().append("Ann").setForegroundColor(Color.WHITE).append(": hi").create();
 * </pre>
 * A style setter applies to the piece appended last. Setters called before the first append
 * apply to the first piece. Images are inserted as one placeholder character drawn with the
 * drawable at its intrinsic size.
 */
public class SpanUtils {

    /** Image aligned with the bottom of the line (descent). */
    public static final int ALIGN_BOTTOM = 0;
    /** Image sitting on the text baseline. */
    public static final int ALIGN_BASELINE = 1;
    /** Image centred on the text. */
    public static final int ALIGN_CENTER = 2;
    /** Image aligned with the top of the text. */
    public static final int ALIGN_TOP = 3;

    /**
     * Only the starting value of pendingColor; hasPendingColor, not this value, decides whether a
     * colour is waiting, so 0 can still be set as a colour.
     */
    private static final int NO_COLOR = 0;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /** Where the last appended piece starts and ends; -1 before any append. */
    private int pieceStart = -1;
    private int pieceEnd = -1;
    /**
     * Held until the first append, which then takes this colour once.
     */
    private int pendingColor = NO_COLOR;
    private boolean hasPendingColor;

    public SpanUtils() {
    }

    /** Appends text as a new piece; null counts as "". */
    public SpanUtils append(CharSequence text) {
        startPiece(text == null ? "" : text);
        return this;
    }

    /** Colours the last appended piece (or the next one, if nothing was appended yet). */
    public SpanUtils setForegroundColor(int color) {
        // Nothing appended yet: keep the colour for the first piece. A second call before any
        // append replaces the first colour.
        if (pieceStart < 0) {
            pendingColor = color;
            hasPendingColor = true;
        } else if (pieceEnd > pieceStart) {
            // An empty piece, such as an appended null, gets no span and the colour is dropped.
            builder.setSpan(new ForegroundColorSpan(color), pieceStart, pieceEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** Appends an image drawn from a drawable resource, placed as align says (ALIGN_*). */
    public SpanUtils appendImage(int drawableRes, int align) {
        // Without an application instance the drawable is null, and only the placeholder space is
        // appended.
        Context context = HkApplication.getInstance();
        Drawable drawable = context == null ? null : ContextCompat.getDrawable(context, drawableRes);
        return appendImage(drawable, align);
    }

    /** Appends an image sitting on the baseline. */
    public SpanUtils appendImage(Drawable drawable) {
        return appendImage(drawable, ALIGN_BASELINE);
    }

    private SpanUtils appendImage(Drawable drawable, int align) {
        // The placeholder is appended even for a null drawable, so the text then holds a plain
        // space with no image span.
        startPiece(" ");
        if (drawable != null) {
            // Bounds the caller already set, such as a scaled size, are kept. An intrinsic size of
            // -1, meaning none, becomes 0.
            if (drawable.getBounds().isEmpty()) {
                drawable.setBounds(0, 0, Math.max(drawable.getIntrinsicWidth(), 0),
                        Math.max(drawable.getIntrinsicHeight(), 0));
            }
            builder.setSpan(new AlignedImageSpan(drawable, align), pieceStart, pieceEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** The text built so far; later calls keep adding to the same builder. */
    public SpannableStringBuilder create() {
        // The live builder, not a copy: later appends also change text already handed out.
        return builder;
    }

    private void startPiece(CharSequence text) {
        // The setters act on this start/end range, so it is recorded around the append.
        pieceStart = builder.length();
        builder.append(text);
        pieceEnd = builder.length();
        // Cleared first so the pending colour applies to the first piece only.
        if (hasPendingColor) {
            hasPendingColor = false;
            setForegroundColor(pendingColor);
        }
    }

    /**
     * Draws a drawable in place of its character, aligned to the line as ALIGN_* says. The line
     * is made tall enough for the image.
     */
    private static class AlignedImageSpan extends ReplacementSpan {

        private final Drawable drawable;
        private final int align;

        AlignedImageSpan(Drawable drawable, int align) {
            this.drawable = drawable;
            this.align = align;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The line is enlarged only when the image is taller than the font; otherwise fm keeps
            // the font's own metrics.
            int height = drawable.getBounds().height();
            if (fm != null) {
                Paint.FontMetricsInt font = paint.getFontMetricsInt();
                int textHeight = font.descent - font.ascent;
                if (height > textHeight) {
                    int extra = height - textHeight;
                    switch (align) {
                        case ALIGN_TOP:
                            fm.ascent = font.ascent;
                            fm.descent = font.descent + extra;
                            break;
                        case ALIGN_CENTER:
                            // The extra height is split between the two sides. Example: ascent
                            // -30, descent 8, image 50 gives extra 12, so ascent -36 and descent
                            // 14.
                            fm.ascent = font.ascent - extra / 2;
                            fm.descent = font.descent + (extra - extra / 2);
                            break;
                        case ALIGN_BASELINE:
                            // The image spans from -height up to the baseline; the descent below
                            // it stays the font's.
                            fm.ascent = -height;
                            fm.descent = font.descent;
                            break;
                        default:
                            fm.ascent = font.descent - height;
                            fm.descent = font.descent;
                            break;
                    }
                    // top and bottom follow ascent and descent so the layout gives the line the
                    // taller height.
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
            // The width is bounds.right, so a left offset in the bounds adds to the advance.
            return drawable.getBounds().right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            int height = drawable.getBounds().height();
            Paint.FontMetricsInt font = paint.getFontMetricsInt();
            float transY;
            switch (align) {
                case ALIGN_TOP:
                    // y is the baseline. The drawable is drawn at its bounds, so bounds starting
                    // at 0,0 put its top at transY.
                    transY = y + font.ascent;
                    break;
                case ALIGN_CENTER:
                    // Centres on the middle of ascent..descent. Example: ascent -30, descent 8,
                    // height 50 gives y - 36, which matches the -36 ascent set in getSize.
                    transY = y + (font.ascent + font.descent) / 2f - height / 2f;
                    break;
                case ALIGN_BASELINE:
                    transY = y - height;
                    break;
                default:
                    transY = y + font.descent - height;
                    break;
            }
            // Save and restore keep the translation from moving the text drawn after the image.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
