package com.obdavex.haokanlive;

/**
 * Build-wide switches and request settings.
 */
public class AppConstants {

    public static final boolean DEBUG = false;

    /** Turns on the host's debug output while pushing a stream. */
    public static boolean debug = DEBUG;

    /** Shows the player's status overlay in a live room. */
    public static boolean showStatus = false;

    public static final long REQUEST_TIMEOUT = 8000;

    public static final int MAX_RETRY_COUNT = 0;
}
