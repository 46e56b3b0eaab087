package com.obdavex.haokanlive.log;

import android.util.Log;

import com.obdavex.haokanlive.AppConstants;

/**
 * The app's one logger: writes to logcat, debug lines only in debug builds.
 */
public class Logger {

    public static void log(String tag, String message) {
        // Debug lines are logged only when AppConstants.DEBUG is set; info, warn and error always
        // are.
        if (AppConstants.DEBUG) {
            // String.valueOf turns a null message into "null"; Log rejects a null message.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
