package com.obdavex.haokanlive.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp/sp to pixel conversion without a Context, using the system display metrics (the screen the
 * app runs on).
 */
public class DensityUtils {

    /**
     * System resources follow the default display, not any Context-specific configuration of an
     * Activity.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** dp to whole pixels, rounded to the nearest pixel, e.g. 10dp on a 3x screen gives 30. */
    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel, e.g. 1dp at 1.5x is 1.5px, giving 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    /** sp to pixels, following the user's font scale as well as the screen density. */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }
}
