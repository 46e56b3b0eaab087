package com.obdavex.haokanlive.view.heartview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Floating hearts for the "like" tap: each heart appears at the bottom centre, grows in, and
 * drifts up along a random curve while fading out, then is removed.
 */
public class HeartLayout extends BaseRelativeLayout {

    private static final int[] COLORS = {
            0xFFFF5A8C, 0xFFFF8A3D, 0xFFFFC93C, 0xFF6BD36B,
            0xFF3CC7FF, 0xFF8B7BFF, 0xFFFF6BD6, 0xFFFF4D4D
    };
    private static final long FLOAT_DURATION = 3000;
    /**
     * Taps beyond this many hearts in the air are dropped instead of piling up.
     */
    private static final int MAX_HEARTS = 40;

    private final Random random = new Random();
    private final List<ValueAnimator> running = new ArrayList<>();
    private int heartSize;

    public HeartLayout(Context context) {
        super(context);
        init();
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 30 dp in pixels, e.g. 90 px at density 3.
        heartSize = (int) (30 * getResources().getDisplayMetrics().density);
        // Hearts only decorate; taps go to the views underneath.
        setClickable(false);
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected void initViews() {
    }

    /**
     * A random heart colour, for {@link #addHeart(int)}.
     */
    public int getHeartId() {
        return COLORS[random.nextInt(COLORS.length)];
    }

    /**
     * Same as {@link #getHeartId()}.
     */
    public int randomColor() {
        return getHeartId();
    }

    /**
     * Same as {@link #getHeartId()}.
     */
    public int randomHeart() {
        return getHeartId();
    }

    /**
     * Same as {@link #addHeart(int)}.
     */
    public void add(int color) {
        addHeart(color);
    }

    /**
     * Floats one heart of the given ARGB colour. Nothing happens before the layout has a size.
     */
    public void addHeart(int color) {
        final int width = getWidth();
        final int height = getHeight();
        // Before the first layout the size is 0 and the curve would have no room.
        if (width == 0 || height == 0 || running.size() >= MAX_HEARTS) {
            return;
        }
        final ImageView heart = new ImageView(getContext());
        heart.setImageDrawable(new HeartDrawable(color));
        // With no layout rules the heart sits at the top left, so the translations below are its
        // position within the layout.
        addView(heart, new LayoutParams(heartSize, heartSize));

        // Cubic Bezier from the bottom centre to a random point near the top; the two control
        // points pull the path to either side so each heart takes its own route.
        final float startX = (width - heartSize) / 2f;
        final float startY = height - heartSize;
        // Every x lies in 0..width - heartSize. A cubic Bezier stays within the hull of its four
        // points, so the heart never leaves the layout sideways.
        final float c1x = random.nextFloat() * (width - heartSize);
        // The first control point sits 50-90% of the way down and the second 10-50%. For startY
        // 910 that is 455-819 and 91-455.
        final float c1y = startY * (0.5f + random.nextFloat() * 0.4f);
        final float c2x = random.nextFloat() * (width - heartSize);
        final float c2y = startY * (0.1f + random.nextFloat() * 0.4f);
        final float endX = random.nextFloat() * (width - heartSize);
        final float endY = 0;

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FLOAT_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                float x = u * u * u * startX + 3 * u * u * t * c1x + 3 * u * t * t * c2x + t * t * t * endX;
                float y = u * u * u * startY + 3 * u * u * t * c1y + 3 * u * t * t * c2y + t * t * t * endY;
                heart.setTranslationX(x);
                heart.setTranslationY(y);
                // Grows to full size in the first tenth, then fades out over the whole climb.
                float scale = Math.min(1f, 0.2f + t * 8f);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                // Fades linearly, so it is half transparent at 1500 ms.
                heart.setAlpha(1f - t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on a natural end and on end(). This keeps the running count accurate for
                // MAX_HEARTS.
                running.remove(animator);
                removeView(heart);
            }
        });
        running.add(animator);
        animator.start();
    }

    /**
     * Drops the hearts still in the air so the room starts clean.
     */
    public void onResume() {
        clearHearts();
    }

    /**
     * Same as {@link #onResume()}.
     */
    public void reset() {
        clearHearts();
    }

    public void release() {
        cancelAnimations();
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
        clearHearts();
    }

    private void clearHearts() {
        // end() runs each heart's end listener, which removes it from the list and the layout.
        List<ValueAnimator> copy = new ArrayList<>(running);
        for (ValueAnimator animator : copy) {
            animator.end();
        }
        running.clear();
        removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearHearts();
    }

    /**
     * A filled heart with a thin white outline, scaled to its bounds.
     */
    private static class HeartDrawable extends Drawable {
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartDrawable(int color) {
            fillPaint.setColor(color);
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            float w = bounds.width();
            float h = bounds.height();
            float left = bounds.left;
            float top = bounds.top;
            // One fifteenth of the width, at least 1 px; 6 px for a 90 px heart.
            strokePaint.setStrokeWidth(Math.max(1f, w / 15f));
            path.reset();
            // Starts at the bottom tip and curves up the left lobe to the dip at 28% of the
            // height. It then runs back down the right lobe to the tip.
            path.moveTo(left + w / 2f, top + h * 0.9f);
            path.cubicTo(left - w * 0.05f, top + h * 0.55f, left + w * 0.1f, top + h * 0.05f,
                    left + w / 2f, top + h * 0.28f);
            path.cubicTo(left + w * 0.9f, top + h * 0.05f, left + w * 1.05f, top + h * 0.55f,
                    left + w / 2f, top + h * 0.9f);
            path.close();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        @Override
        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the fill takes the filter; the outline stays white.
            fillPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners around the heart stay clear.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            // No intrinsic size, so ImageView sets the bounds to the view and the heart fills its
            // heartSize box.
            return -1;
        }

        @Override
        public int getIntrinsicHeight() {
            return -1;
        }
    }
}
