/*
 * Reports itself as always focused, so focus-dependent text behaviour such as marquee scrolling
 * keeps running without real focus.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollForeverTextView extends TextViewWithFont {

    public ScrollForeverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollForeverTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
