/*
 * App-wide static settings: a runtime debug flag, request timeout and retry count copied from
 * AppConstants, the COS_SH endpoint, and on/off status strings.
 */
package com.obdavex.haokanlive.utils;

import com.obdavex.haokanlive.AppConstants;
import com.tencent.cos.common.COSEndPoint;

public class AppConfig {

    public static boolean debugEnabled =  false;

    //request settings
    public static final long requestTimeout = AppConstants.REQUEST_TIMEOUT;
    public static final int maxRetryCount = AppConstants.MAX_RETRY_COUNT;

    //cos settings
    public static final COSEndPoint cosEndPoint = COSEndPoint.COS_SH;

    //status settings
    public static String statusOn = "1";
    /**
     * Status values are strings, and the default equals statusOn.
     */
    public static String statusOff = "0";
    public static String statusDefault = "1";

}
