/*
 * Draws a bitmap scaled to the view width and centred, and animates it shrinking while pressed and
 * growing back on release. The bitmap comes from a styleable resource, with a drawable as
 * fallback. Touch-down and touch-up cancel the opposite animation and post a runnable that moves
 * scale toward targetScale by scaleStep per run. Each runnable reposts itself and invalidates
 * until it arrives, then clears its own field. downRunnable and upRunnable therefore mark which
 * animation is running, and releasing the press also performs a click.
 */
package com.obdavex.haokanlive.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdavex.haokanlive.R;

public class ScaleView extends View {

    private Bitmap bitmap;
    private Paint paint;
    /**
     * Step and bounds are static and shared by every instance; going from 0.9 to 0.8 in steps of
     * 0.02 takes about five runs.
     */
    private static float scaleStep = 0.02f;
    private static float minScale = 0.8f;
    private static float maxScale = 0.9f;
    /**
     * The scale starts at the released size, so the bitmap first draws at 90% of the view width.
     */
    private float scale = maxScale;
    private float targetScale = minScale;
    private Matrix matrix = new Matrix();
    private ScaleDownRunnable downRunnable;
    private ScaleUpRunnable upRunnable;

    public ScaleView(Context context) {
        super(context);
        initView(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleView);
        int bitmapId = array.getResourceId(0, R.drawable.bg_btn_creat_live_room);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAlpha(255);
        bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DST);
        if (null != bitmap) {
            // absScale maps bitmap pixels to screen pixels so the bitmap spans scale times the
            // view width. A 200px bitmap in a 400px view at scale 0.9 gives 1.8, drawn 360px wide
            // and offset (400 - 360) / 2 = 20px.
            float absScale = scale * getWidth() / bitmap.getWidth();
            matrix.reset();
            matrix.postScale(absScale, absScale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * absScale) / 2, (getHeight() -
                    absScale * bitmap.getHeight()) / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (null != upRunnable) {
                    removeCallbacks(upRunnable);
                    upRunnable = null;
                }
                // A shrink starts only when none is running; targetScale is set before posting
                // because both runnables read it.
                if (null == downRunnable) {
                    targetScale = minScale;
                    downRunnable = new ScaleDownRunnable();
                    post(downRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (null != downRunnable) {
                    removeCallbacks(downRunnable);
                    downRunnable = null;
                }
                if (null == upRunnable) {
                    targetScale = maxScale;
                    upRunnable = new ScaleUpRunnable();
                    post(upRunnable);
                    // performClick runs only when a new grow animation is started, that is, when
                    // none was already pending.
                    performClick();
                }
                break;
            default:
                // MOVE and other actions get the default handling, while DOWN and UP always return
                // true so this view keeps the gesture.
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    private class ScaleUpRunnable implements Runnable {
        @Override
        public void run() {
            if (scale < targetScale) {
                scale += scaleStep;
                // Overshoot is clamped so that the next run sees scale equal to targetScale and
                // stops.
                if (scale > targetScale) {
                    scale = targetScale;
                }
                invalidate();
                post(this);
            } else {
                if (null != upRunnable) {
                    removeCallbacks(upRunnable);
                    upRunnable = null;
                }
            }
        }
    }

    private class ScaleDownRunnable implements Runnable {
        @Override
        public void run() {
            if (scale != targetScale) {
                scale -= scaleStep;
                if (scale < targetScale) {
                    scale = targetScale;
                }
                invalidate();
                post(this);
            } else {
                if (null != downRunnable) {
                    removeCallbacks(downRunnable);
                    downRunnable = null;
                }
            }
        }
    }
}
