package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView used for profile, ranking and settings texts. The app ships no custom font in its
 * assets, so it draws with the typeface given by its style or XML attributes (the system font
 * by default), like a plain TextView; screens refer to this type so that the text style can be
 * changed for all of them in one place.
 */
public class TextViewWithFont extends TextView {

    public TextViewWithFont(Context context) {
        super(context);
    }

    /**
     * This is the constructor used for XML inflation. All three constructors only pass through, so
     * the view behaves exactly like TextView.
     */
    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
