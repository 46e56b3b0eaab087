/*
 * Measures its height as tall as its content, so a scrolling parent can hold the whole list at
 * full length.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SodukuRecycleView extends RecyclerView {
    public SodukuRecycleView(Context context) {
        super(context);
    }

    public SodukuRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Let the list grow to show all items instead of scrolling
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec
                .AT_MOST);
        // The height bound passed is Integer.MAX_VALUE >> 2 under AT_MOST, which is large yet fits
        // in the size bits of a MeasureSpec, whose top two bits hold the mode; the width spec is
        // passed through unchanged.
        super.onMeasure(widthSpec, expandSpec);
    }
}
