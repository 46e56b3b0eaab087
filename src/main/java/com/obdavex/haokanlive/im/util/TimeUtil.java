package com.obdavex.haokanlive.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间
 */
public class TimeUtil {

    /**
     * Text for a message time given in seconds since the epoch: the time of day for today,
     * "昨天" and the time for yesterday, month and day for this year, the full date before that.
     * 0 or less (no message) gives "".
     */
    public static String formatTime(long timeStamp) {
        if (timeStamp <= 0) {
            return "";
        }
        Calendar time = Calendar.getInstance();
        // Seconds to milliseconds. timeStamp is a long, so the product does not overflow.
        time.setTimeInMillis(timeStamp * 1000);
        Calendar today = Calendar.getInstance();
        Date date = time.getTime();

        if (sameDay(time, today)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 to DAY_OF_YEAR rolls across the year: on the first day of a year, yesterday is
        // the last day of the year before, and sameDay compares the year as well.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(time, yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        // Any other day of the current year, future days included, shows month, day and time.
        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
        }
        // Earlier years show only the date, without the time.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
