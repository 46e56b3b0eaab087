package com.obdavex.haokanlive.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for screens that close themselves.
 */
public class ActivityUtils {

    /**
     * Call just before finish(): hides the soft keyboard that an input field of activity may still
     * be showing, so it does not stay up over the screen underneath. A null activity is ignored.
     */
    public static void beforeFinish(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With no focused view, the decor view still carries the window's token, and that
            // token is all hideSoftInputFromWindow needs.
            focus = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        }
        if (focus == null) {
            return;
        }
        // getSystemService may return null; focus is then only cleared.
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        focus.clearFocus();
    }
}
