/*
 * Subclasses HkViewPager without adding behavior, offering only the code and XML layout
 * constructors.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;

public class InnerViewPager extends HkViewPager {
	public InnerViewPager(Context context) {
        super(context);
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
