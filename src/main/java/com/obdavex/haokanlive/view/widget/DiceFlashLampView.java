package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Result board of the dice game: a dark panel framed by a ring of lamps. While idle the lamps
 * blink slowly in two alternating groups. {@link #showMessage(String)} shows the dice result
 * (e.g. "2,5,6" is shown as "2 5 6" with its total 13) and makes the lamps chase quickly for
 * {@link #getResultShowDuration()} ms; then the board clears and returns to idle blinking.
 */
public class DiceFlashLampView extends View {

    private static final int RESULT_SHOW_DURATION = 4500;
    private static final int LAMPS_PER_LONG_SIDE = 8;
    private static final int LAMPS_PER_SHORT_SIDE = 3;
    private static final long IDLE_INTERVAL = 500;
    private static final long CHASE_INTERVAL = 100;

    private final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lampPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF panelRect = new RectF();
    private final int lampOn = Color.parseColor("#FFE66D");
    private final int lampOff = Color.parseColor("#7A5C1E");

    private int step;
    private boolean showingResult;
    private boolean animating;
    private String pointsLine;
    private String totalLine;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step++;
            invalidate();
            postDelayed(this, showingResult ? CHASE_INTERVAL : IDLE_INTERVAL);
        }
    };

    private final Runnable endResult = new Runnable() {
        @Override
        public void run() {
            showingResult = false;
            pointsLine = null;
            totalLine = null;
            invalidate();
        }
    };

    public DiceFlashLampView(Context context) {
        this(context, null);
    }

    public DiceFlashLampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelPaint.setColor(Color.parseColor("#CC3A1C0A"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * How long the dice result stays on the board, in ms. Rewards and best players are shown
     * after this delay.
     */
    public static int getResultShowDuration() {
        return RESULT_SHOW_DURATION;
    }

    /**
     * Shows the dice points of a finished round. Comma (or space) separated numbers get their
     * total shown below them; any other text is shown as it is.
     */
    public void showMessage(String message) {
        removeCallbacks(endResult);
        pointsLine = message == null ? "" : message.trim();
        totalLine = null;
        if (!TextUtils.isEmpty(pointsLine)) {
            String[] parts = pointsLine.split("[,，\\s]+");
            StringBuilder line = new StringBuilder();
            int total = 0;
            boolean numeric = true;
            for (String part : parts) {
                try {
                    total += Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    numeric = false;
                    break;
                }
                if (line.length() > 0) {
                    line.append("  ");
                }
                line.append(part);
            }
            if (numeric) {
                pointsLine = line.toString();
                totalLine = total + "点";
            }
        }
        showingResult = true;
        startAnimations();
        postDelayed(endResult, RESULT_SHOW_DURATION);
    }

    private void startAnimations() {
        removeCallbacks(tick);
        animating = true;
        post(tick);
    }

    /**
     * Stops the blinking and any shown result; lamps stay dark until the view is attached again
     * or a new result arrives.
     */
    public void cancelAnimations() {
        animating = false;
        showingResult = false;
        pointsLine = null;
        totalLine = null;
        removeCallbacks(tick);
        removeCallbacks(endResult);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        removeCallbacks(endResult);
        animating = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float lampRadius = Math.min(w, h) * 0.045f;
        float inset = lampRadius * 1.5f;
        panelRect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(panelRect, inset * 2, inset * 2, panelPaint);

        // Lamps run clockwise around the panel: top, right, bottom, left.
        float x0 = left + inset;
        float y0 = top + inset;
        float x1 = left + w - inset;
        float y1 = top + h - inset;
        int index = 0;
        for (int i = 0; i < LAMPS_PER_LONG_SIDE; i++, index++) {
            drawLamp(canvas, x0 + (x1 - x0) * i / LAMPS_PER_LONG_SIDE, y0, lampRadius, index);
        }
        for (int i = 0; i < LAMPS_PER_SHORT_SIDE; i++, index++) {
            drawLamp(canvas, x1, y0 + (y1 - y0) * i / LAMPS_PER_SHORT_SIDE, lampRadius, index);
        }
        for (int i = 0; i < LAMPS_PER_LONG_SIDE; i++, index++) {
            drawLamp(canvas, x1 - (x1 - x0) * i / LAMPS_PER_LONG_SIDE, y1, lampRadius, index);
        }
        for (int i = 0; i < LAMPS_PER_SHORT_SIDE; i++, index++) {
            drawLamp(canvas, x0, y1 - (y1 - y0) * i / LAMPS_PER_SHORT_SIDE, lampRadius, index);
        }

        if (showingResult && !TextUtils.isEmpty(pointsLine)) {
            float cx = left + w / 2f;
            if (totalLine != null) {
                textPaint.setTextSize(h * 0.26f);
                canvas.drawText(pointsLine, cx, top + h * 0.52f, textPaint);
                textPaint.setTextSize(h * 0.16f);
                canvas.drawText(totalLine, cx, top + h * 0.76f, textPaint);
            } else {
                textPaint.setTextSize(h * 0.2f);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                canvas.drawText(pointsLine, cx, top + h / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
            }
        }
    }

    private void drawLamp(Canvas canvas, float x, float y, float radius, int index) {
        boolean lit;
        if (!animating) {
            lit = false;
        } else if (showingResult) {
            // Chase: every fourth lamp is lit and the lit group moves one lamp per tick.
            lit = (index + step) % 4 == 0;
        } else {
            // Idle: odd and even lamps take turns.
            lit = (index + step) % 2 == 0;
        }
        lampPaint.setColor(lit ? lampOn : lampOff);
        canvas.drawCircle(x, y, radius, lampPaint);
    }
}
