package com.obdavex.haokanlive.utils;

import java.util.regex.Pattern;

/**
 * Checks mobile numbers entered on the sign-in and account screens.
 */
public class PhoneValidator {

    /** Mainland China mobile numbers: eleven digits, the first being 1. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * True for an eleven-digit number starting with 1. Surrounding blanks are ignored; null, an
     * empty string, a "+86" prefix or any separator inside the number make it invalid.
     */
    public static boolean isValid(String mobile) {
        if (mobile == null) {
            return false;
        }
        // trim() drops leading and trailing spaces and control characters, so a pasted number
        // ending in a newline still passes. matches() requires the whole string.
        return MOBILE.matcher(mobile.trim()).matches();
    }
}
