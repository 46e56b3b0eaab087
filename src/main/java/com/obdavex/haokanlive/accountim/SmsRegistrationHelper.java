/*
 * Handles SMS registration through the TLS account SDK. init configures a shared TLSAccountHelper
 * with the app's timeout and retry settings. An internal TLSSmsRegListener relays code-sent,
 * success, failure and timeout events to two callback fields, skipping each while it is null. When
 * the SDK reports the code verified, the listener commits the registration itself, so a successful
 * flow ends in onRegisterSuccess with the new identifier.
 */
package com.obdavex.haokanlive.accountim;

import android.content.Context;

import com.obdavex.haokanlive.utils.AppConfig;

import tencent.tls.platform.TLSAccountHelper;
import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSSmsRegListener;
import tencent.tls.platform.TLSUserInfo;

public class SmsRegistrationHelper {
    public static final String TAG = ImLoginManager.class.getSimpleName();

    private static class InstanceHolder {
        private static SmsRegistrationHelper INSTANCE = new SmsRegistrationHelper();
    }

    public static SmsRegistrationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SmsRegisterCallback registerCallback;
    private SmsCodeCallback smsCodeCallback;

    public interface SmsRegisterCallback {
        void onRegisterSuccess(String identifier);

        void onRegisterError(int errCode, String errMsg);
    }

    public interface SmsCodeCallback {
        void onSmsCodeSent(int smsCodeLength, int waitSeconds);
    }

    private TLSSmsRegListener smsRegListener = new TLSSmsRegListener() {
        @Override
        public void OnSmsRegAskCodeSuccess(int reAskDuration, int expireDuration) {
            if (smsCodeCallback != null) {
                // Forwards the SDK's re-ask and expiry durations, in that order, into the
                // parameters named smsCodeLength and waitSeconds.
                smsCodeCallback.onSmsCodeSent(reAskDuration, expireDuration);
            }
        }

        @Override
        public void OnSmsRegReaskCodeSuccess(int reAskDuration, int expireDuration) {
            if (smsCodeCallback != null) {
                smsCodeCallback.onSmsCodeSent(reAskDuration, expireDuration);
            }
        }

        // Passing this listener sends the commit's outcome back to the methods of this same
        // object, which then notify registerCallback.
        @Override
        public void OnSmsRegVerifyCodeSuccess() {
            // code verified, commit the registration
            commitSmsRegistration(this);
        }

        @Override
        public void OnSmsRegCommitSuccess(TLSUserInfo tlsUserInfo) {
            if (registerCallback != null) {
                registerCallback.onRegisterSuccess(tlsUserInfo.identifier);
            }
        }

        @Override
        public void OnSmsRegFail(TLSErrInfo tlsErrInfo) {
            if (registerCallback != null) {
                registerCallback.onRegisterError(tlsErrInfo.ErrCode, tlsErrInfo.Msg);
            }
        }

        // Timeouts reach the caller exactly like failures, as onRegisterError with the SDK's code
        // and message.
        @Override
        public void OnSmsRegTimeout(TLSErrInfo tlsErrInfo) {
            if (registerCallback != null) {
                registerCallback.onRegisterError(tlsErrInfo.ErrCode, tlsErrInfo.Msg);
            }
        }
    };

    private SmsRegistrationHelper() {

    }

    /**
     * Static though the helper is a singleton; it is null until init runs, so calling
     * commitSmsRegistration earlier throws NullPointerException.
     */
    private static TLSAccountHelper accountHelper;

    public void init(Context context) {
        accountHelper = TLSAccountHelper.getInstance().init(context, AppConfig.requestTimeout, AppConfig.maxRetryCount, "1.0");
        accountHelper.setCountry(Integer.parseInt("86"));
        accountHelper.setTimeOut(8000);
        accountHelper.setLocalId(2052);
        accountHelper.setTestHost("", true);
    }

    public void commitSmsRegistration(TLSSmsRegListener regListener) {
        accountHelper.TLSSmsRegCommit(regListener);
    }
}
