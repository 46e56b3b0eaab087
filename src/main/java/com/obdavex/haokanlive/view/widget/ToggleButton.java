package com.obdavex.haokanlive.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS-style switch: a rounded track with a round knob that slides right when on. A tap flips the
 * state and reports it through {@link OnToggleChanged}. The programmatic setters
 * ({@link #toggleOn()}, {@link #toggleOff()}, {@link #setToggleOn(boolean)},
 * {@link #setToggleOff(boolean)}) only change what is shown and do not call the listener, so
 * showing a state loaded from the server does not send it back.
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = Color.parseColor("#4EBB7F");
    private static final int OFF_COLOR = Color.parseColor("#DADBDA");
    private static final long ANIM_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    // 0 = knob at the left (off), 1 = knob at the right (on).
    private float position;
    private ValueAnimator animator;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // A tap or an accessibility click both flip the state here. The flip comes before super,
        // so the click listener already sees the new state.
        toggle();
        return super.performClick();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * Flips the state with animation and tells the listener, as a user tap does.
     */
    public void toggle() {
        setState(!toggleOn, true);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void toggleOn() {
        setState(true, true);
    }

    public void toggleOff() {
        setState(false, true);
    }

    /**
     * @param animate false jumps straight to the on position
     */
    public void setToggleOn(boolean animate) {
        setState(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setState(false, animate);
    }

    private void setState(boolean on, boolean animate) {
        toggleOn = on;
        float target = on ? 1f : 0f;
        // Only one animation may drive position at a time.
        if (animator != null) {
            animator.cancel();
        }
        // A detached view jumps straight to the end state instead of animating.
        if (!animate || getWindowToken() == null) {
            position = target;
            invalidate();
            return;
        }
        // Starts from the current position, so reversing halfway continues smoothly from there.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 x 30 dp plus padding, for example 100 x 60 px at density 2.
        // resolveSize still honours exact or at-most specs from the parent.
        int w = Math.round(50 * density) + getPaddingLeft() + getPaddingRight();
        int h = Math.round(30 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Detaching mid-animation snaps the knob to the final state, so it is drawn correctly
            // when re-attached.
            position = toggleOn ? 1f : 0f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // A radius of half the height makes the track ends semicircular.
        float radius = height / 2f;

        // Track colour blends from off to on as the knob moves.
        paint.setColor(blend(OFF_COLOR, ON_COLOR, position));
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The gap between knob and track is at least 1 px. For example, a 60 px track gives a 3.6
        // px gap and a 26.4 px knob radius.
        float inset = Math.max(1f, height * 0.06f);
        float knobRadius = radius - inset;
        // The knob centre moves between the two end-cap centres, so the knob stays inside the
        // track.
        float startX = left + radius;
        float endX = left + width - radius;
        float cx = startX + (endX - startX) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }

    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        // Each channel is mixed linearly, then truncated. At 0.5 between the two colours, red is
        // (218 + 78) / 2 = 148.
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
