/*
 * Initializes the TIM messaging SDK once per process, with logging and automatic reporting turned
 * off and default group settings. It then registers a status listener that turns forced-offline
 * and expired-signature events into local broadcasts through the application context. Finally it
 * initializes ImLoginManager and SmsRegistrationHelper with the same context.
 */
package com.obdavex.haokanlive.accountim;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.TIMGroupSettings;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

public class ImSdkInitializer {
    private static volatile boolean initialized = false;

    public static void init(final Context context) {
        if (!initialized) {
            TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);
            TIMManager.getInstance().disableAutoReport();
            TIMManager.getInstance().init(context);
            TIMManager.getInstance().initGroupSettings(new TIMGroupSettings());
            TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
                @Override
                public void onForceOffline() {
                    LocalBroadcastManager.getInstance(context.getApplicationContext())
                            .sendBroadcast(new Intent(""));
                }

                @Override
                public void onUserSigExpired() {
                    LocalBroadcastManager.getInstance(context.getApplicationContext())
                            .sendBroadcast(new Intent(""));
                }
            });
            ImLoginManager.getInstance().init(context);

            SmsRegistrationHelper.getInstance().init(context);

            // Set only after every step returns, so an exception partway leaves it false and the
            // next init call repeats the whole sequence.
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
