/*
 * A BaselineLayout that only stores the live fragment given to setFragment and adds no behavior of
 * its own.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.support.design.internal.BaselineLayout;
import android.util.AttributeSet;

import com.obdavex.haokanlive.fragment.LiveHkFragment;

/**
 * 浮屏视图
 */
public class FloatingScreenView extends BaselineLayout {

    public static String TAG = "FloatingScreenView";
    private LiveHkFragment liveFragment;

    public FloatingScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fragment is stored but nothing in this class reads it.
     */
    public void setFragment(LiveHkFragment liveFragment) {
        this.liveFragment = liveFragment;
    }
}
