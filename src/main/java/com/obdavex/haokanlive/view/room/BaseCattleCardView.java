/*
 * Abstract card view with no layout of its own (layout id 0) and no view setup. Subclasses supply
 * setCurrentMultiple and may keep the value in the public multiple field.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.util.AttributeSet;

import com.obdavex.haokanlive.view.widget.BaseRelativeLayout;

public abstract class BaseCattleCardView extends BaseRelativeLayout {

    public BaseCattleCardView(Context context) {
        super(context);
    }

    public BaseCattleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {

    }

    public Float multiple;

    public abstract void setCurrentMultiple(Float multiple);
}
