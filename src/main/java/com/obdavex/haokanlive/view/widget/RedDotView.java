/*
 * Draws a filled red circle whose radius is 4dp converted to pixels by the screen density.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RedDotView extends View {

    private Paint paint;
    private float radius;
    private Context context;

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // At a density of 3.0 the radius is 12px; getRadius exposes this pixel value.
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The same centre value is used on both axes, so the circle is centred only when the view
        // is square.
        int center = getWidth() / 2;
        canvas.drawCircle(center, center, radius, paint);

        super.onDraw(canvas);
    }
}
