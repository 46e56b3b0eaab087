package com.obdavex.haokanlive.utils;

import android.content.res.Resources;

/**
 * Screen size without a Context, from the system display metrics.
 */
public class ScreenUtils {

    /** Current screen width in pixels; it follows the orientation, so it changes on rotation. */
    public static int getScreenWidth() {
        // Reads the system resources, so it needs no Context and can be called before any Activity
        // exists.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
