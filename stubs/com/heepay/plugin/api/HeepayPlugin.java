// Stand-in for the Heepay payment plugin's HeepayPlugin: billing. No payment page is shown and no
// money moves: pay() checks the order string and answers the activity through onActivityResult
// with respCode "-1" (not paid). Only a test may set another answer, with setPaymentResult.
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HeepayPlugin {
    /** The request code of the plugin's answer. */
    private static final int REQUEST_CODE = 0x2c6;

    private static final String UNPAID = "-1";

    private static String testRespCode;
    private static String testRespMessage;

    private HeepayPlugin() {
    }

    /**
     * For tests: the respCode and respMessage the following payments answer; a null respCode
     * goes back to answering unpaid.
     */
    public static synchronized void setPaymentResult(String respCode, String respMessage) {
        testRespCode = respCode;
        testRespMessage = respMessage;
    }

    /**
     * Starts paying the order "tokenId,agentId,orderNo,extra". Throws NumberFormatException when
     * the agent id is not a number, IllegalArgumentException when a part is missing. The answer
     * reaches the activity's onActivityResult on the main thread.
     */
    public static void pay(final Activity activity, String payInfo) {
        String[] parts = payInfo == null ? new String[0] : payInfo.split(",", -1);
        if (parts.length < 3 || parts[0].isEmpty() || parts[2].isEmpty()) {
            throw new IllegalArgumentException("pay info must be tokenId,agentId,orderNo[,extra]");
        }
        Integer.parseInt(parts[1].trim());

        final Intent data = new Intent();
        synchronized (HeepayPlugin.class) {
            if (testRespCode != null) {
                data.putExtra("respCode", testRespCode);
                data.putExtra("respMessage", testRespMessage);
            } else {
                data.putExtra("respCode", UNPAID);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, data);
            }
        });
    }

    private static void deliver(Activity activity, Intent data) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException("cannot answer the activity", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
