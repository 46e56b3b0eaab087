package com.obdavex.haokanlive.utils;

import java.util.Locale;

/**
 * String checks and clean-ups shared by models and screens.
 */
public class StringUtils {

    /** True for null or a zero-length sequence; blank text such as " " is not empty. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Keeps only the Latin letters of text, upper-cased, e.g. "zhang san" gives "ZHANGSAN" and
     * "3d" gives "D". Used to index names by their pinyin; null gives "".
     */
    public static String formatLetters(String text) {
        if (text == null) {
            return "";
        }
        // Locale.US makes the upper-casing independent of the device language, for example a
        // Turkish dotless i.
        String upper = text.toUpperCase(Locale.US);
        StringBuilder letters = new StringBuilder(upper.length());
        for (int i = 0; i < upper.length(); i++) {
            char c = upper.charAt(i);
            // Only ASCII A-Z is kept. Digits, spaces, accented letters and Chinese characters are
            // dropped, so the result can be "".
            if (c >= 'A' && c <= 'Z') {
                letters.append(c);
            }
        }
        return letters.toString();
    }
}
