package com.obdavex.haokanlive.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts shown in the guard lists and MV comments.
 */
public class TimeFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * These are fixed lengths, not calendar ones: 400 days is 365 + 35, so one year, then one
     * 30-day month with 5 days left over.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /** Units from largest to smallest; an hour is the smallest unit shown. */
    private static final long[] UNITS = {YEAR, MONTH, DAY, HOUR};
    private static final String[] UNIT_NAMES = {"年", "个月", "天", "小时"};

    /** A moment as "yyyy-MM-dd HH:mm" in the device's time zone, e.g. "2017-06-01 20:15". */
    public static String format(long timeMillis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // device time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * The time left from now until endTimeMillis, written with at most precision units starting
     * from the largest non-zero one: for precision 2, 400 days gives "1年1个月" and 50 hours gives
     * "2天2小时". Smaller units are dropped, not rounded. Less than an hour left (or a time already
     * past) gives "", which callers replace with their own short label.
     */
    public static String formatPowerfulTime(long endTimeMillis, int precision) {
        long left = endTimeMillis - System.currentTimeMillis();
        // A precision of zero or less also gives "".
        if (left < HOUR || precision <= 0) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        int shown = 0;
        for (int i = 0; i < UNITS.length && shown < precision; i++) {
            long count = left / UNITS[i];
            if (count > 0) {
                text.append(count).append(UNIT_NAMES[i]);
                // The remainder carries down to the next unit. Example: 50 hours is 2 days,
                // leaving 2 hours.
                left -= count * UNITS[i];
                shown++;
            } else if (shown > 0) {
                // A zero unit after the first one still counts toward the precision, so "1年" is
                // not followed by days when the months are zero.
                shown++;
            }
        }
        return text.toString();
    }

    /** The remaining time until endTimeMillis; same rules as formatPowerfulTime. */
    public static String formatDuration(long endTimeMillis, int precision) {
        // Gives exactly the same text as formatPowerfulTime.
        return formatPowerfulTime(endTimeMillis, precision);
    }
}
