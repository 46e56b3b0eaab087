package com.obdavex.haokanlive.view.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Bullet-comment layer: each added line enters at the right edge of one of several tracks and
 * scrolls to the left at a fixed speed until it has left the view. Lines are only taken after
 * {@link #enable()}; lines that find no free track wait in a queue.
 */
public class DanmakuView extends View {

    /**
     * When the queue is full, the oldest waiting line is dropped to make room.
     */
    private static final int MAX_PENDING = 100;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float speed;      // px per second
    private final float lineHeight;
    private final float minGap;     // free space needed behind the last line of a track

    private final List<Line> lines = new ArrayList<>();
    private final LinkedList<CharSequence> pending = new LinkedList<>();
    private boolean enabled;
    private long lastFrameTime;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
        speed = 120 * density;
        // Each track is one line of text plus 6 dp of space.
        lineHeight = textPaint.getFontSpacing() + 6 * density;
        minGap = 24 * density;
    }

    /**
     * Starts taking lines and clears whatever was on screen or waiting before.
     */
    public void enable() {
        enabled = true;
        lines.clear();
        pending.clear();
        invalidate();
    }

    /**
     * Adds a line to scroll across. Ignored until {@link #enable()} and for empty text.
     */
    public void addDanmaku(CharSequence text) {
        if (!enabled || TextUtils.isEmpty(text)) {
            return;
        }
        if (pending.size() >= MAX_PENDING) {
            pending.removeFirst();
        }
        pending.add(text);
        if (lines.isEmpty()) {
            // With nothing on screen, the first frame's step is measured from this call rather
            // than from an old time.
            lastFrameTime = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    public void show() {
        // Lines do not move while hidden; the clock restarts so they carry on from where they were.
        if (lastFrameTime != 0) {
            lastFrameTime = SystemClock.uptimeMillis();
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        float dx = lastFrameTime == 0 ? 0 : (now - lastFrameTime) / 1000f * speed;
        lastFrameTime = now;

        Iterator<Line> it = lines.iterator();
        while (it.hasNext()) {
            Line line = it.next();
            line.x -= dx;
            // A line is removed only after its right end passes the left edge, once it is fully
            // out of view.
            if (line.x + line.width < 0) {
                it.remove();
            }
        }
        // Lines are placed after moving, so gaps are measured on this frame's positions. New lines
        // start at the right edge and first move on the next frame.
        placePending();

        for (Line line : lines) {
            // Subtracting the ascent, which is negative, puts the top of the text at the top of
            // its track.
            float baseline = getPaddingTop() + line.track * lineHeight - textPaint.ascent();
            canvas.drawText(line.text, 0, line.text.length(), line.x, baseline, textPaint);
        }
        if (!lines.isEmpty() || !pending.isEmpty()) {
            // Redrawing continues while lines are waiting, because moving lines are what free a
            // track for them.
            postInvalidateOnAnimation();
        } else {
            // Zeroing the clock marks the view idle, so the next frame does not count the idle
            // time as movement.
            lastFrameTime = 0;
        }
    }

    /**
     * Moves waiting lines onto tracks whose last line has moved far enough from the right edge.
     */
    private void placePending() {
        int width = getWidth();
        // Only whole tracks count. A 200 px inner height with a 50 px line height gives 4 tracks,
        // and any part track is dropped.
        int trackCount = (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / lineHeight);
        // Before layout, or when the view is too short for one track, lines keep waiting.
        if (width == 0 || trackCount <= 0) {
            return;
        }
        while (!pending.isEmpty()) {
            int track = findFreeTrack(trackCount, width);
            if (track < 0) {
                // With no free track the rest keep their order and are tried again on a later
                // frame.
                return;
            }
            CharSequence text = pending.removeFirst();
            lines.add(new Line(text, track, width, textPaint.measureText(text, 0, text.length())));
        }
    }

    private int findFreeTrack(int trackCount, int width) {
        for (int track = 0; track < trackCount; track++) {
            // An empty track keeps negative infinity, so it is always free.
            float tailEnd = Float.NEGATIVE_INFINITY;
            for (Line line : lines) {
                if (line.track == track) {
                    tailEnd = Math.max(tailEnd, line.x + line.width);
                }
            }
            // A track is free once its last line's right end is at least minGap left of the right
            // edge. Lower-numbered tracks are tried first.
            if (tailEnd + minGap <= width) {
                return track;
            }
        }
        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // enabled stays set, so new lines are still taken after the view is attached again.
        lines.clear();
        pending.clear();
        lastFrameTime = 0;
    }

    private static class Line {
        final CharSequence text;
        final int track;
        final float width;
        float x;

        /**
         * The start x comes before the width in the argument list.
         */
        Line(CharSequence text, int track, float startX, float width) {
            this.text = text;
            this.track = track;
            this.x = startX;
            this.width = width;
        }
    }
}
