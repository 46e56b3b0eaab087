package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for looking at a picture full screen. The image starts fitted and centred; it can be
 * zoomed with two fingers (up to {@link #MAX_SCALE} times the fitted size), double-tapped to
 * switch between fitted and {@link #DOUBLE_TAP_SCALE} times around the tap point, and dragged
 * while zoomed. The image is kept from moving off screen. A single tap is a normal click.
 */
public class ZoomImageView extends ImageView {

    public static final float MAX_SCALE = 4f;
    public static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * baseMatrix fits the image to the view. zoomMatrix holds the user's zoom and pan and is
     * applied after it, in view pixels. Zoom 1 means fitted.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView draws with setImageMatrix only in MATRIX scale type. Any other type would
        // ignore the matrices.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the fitted image is centred on both axes, so applyMatrix would undo
                // any drag anyway.
                if (getZoom() > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoom never drops below 1, so values just above it count as fitted: the tap zooms
                // in rather than resetting.
                if (getZoom() > 1.01f) {
                    // Dropping both scale and pan returns to the fit; applyMatrix re-centres.
                    zoomMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also runs from the ImageView constructor, before the matrices exist.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // A new image starts fitted, with no zoom or pan left from the last one.
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit is redone for the new size. The zoom is kept and applyMatrix re-clamps the pan.
        updateBaseMatrix();
    }

    /**
     * Fits the drawable inside the view and centres it (like FIT_CENTER).
     */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, a drawable without intrinsic size (-1), or a view not laid out yet,
        // the fit stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // Example: inner view 1080x1920 and image 2000x1000 give min(0.54, 1.92) = 0.54. The
            // image is 1080x540, moved down (1920 - 540) / 2 = 690.
            float scale = Math.min((float) vw / dw, (float) vh / dh);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(getPaddingLeft() + (vw - dw * scale) / 2f,
                    getPaddingTop() + (vh - dh * scale) / 2f);
        }
        applyMatrix();
    }

    private float getZoom() {
        zoomMatrix.getValues(values);
        // zoomMatrix is only scaled uniformly and translated, so MSCALE_X is the whole zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float current = getZoom();
        // Example: current 3 and factor 2 give target 4 (capped) and applied 4/3. A pinch below
        // the fit stops at 1.
        float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
        // current is at least 1 (identity at start, clamped after), so this never divides by zero.
        float applied = target / current;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    /**
     * Combines fit and zoom and keeps the image on screen: an image smaller than the view is
     * centred along that axis, a larger one may not leave a gap at its edges.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            // Zoom comes after the fit, so touch coordinates can serve as scale focus and pan
            // offsets directly.
            drawMatrix.postConcat(zoomMatrix);
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = correction(rect.left, rect.right, getPaddingLeft(), getWidth() - getPaddingRight());
            float dy = correction(rect.top, rect.bottom, getPaddingTop(), getHeight() - getPaddingBottom());
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // clamped position.
            if (dx != 0 || dy != 0) {
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
            setImageMatrix(drawMatrix);
        }
    }

    /**
     * Returns the shift along one axis. Example, view 0..1000: image 200..800 gives 0 (already
     * centred). Image 100..1600 gives -100. Image -100..1500 gives 0.
     */
    private static float correction(float start, float end, float viewStart, float viewEnd) {
        float size = end - start;
        float viewSize = viewEnd - viewStart;
        if (size <= viewSize) {
            return viewStart + (viewSize - size) / 2f - start;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        if (end < viewEnd) {
            return viewEnd - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch the gesture detector gets no events, so two moving fingers are not also
        // read as a drag or taps.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed in, keep parents (e.g. a pager) from taking the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getZoom() > 1f);
        }
        // Always true, so this view keeps getting the rest of every gesture, taps included.
        return true;
    }
}
