package com.obdavex.haokanlive.accountim;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.im.event.RefreshEvent;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 登录
 *
 * Logs the signed-in user into the IM service: the user's IM signature is fetched from the API
 * (/chatRoom/get_im_config, field "user_sig" of its data) and the user logs in with their uid as IM
 * identifier. Calls made while a login runs wait for it. Runs on the main thread.
 */
public class ImLoginManager {

    private static final String TAG = ImLoginManager.class.getSimpleName();

    /** Reported when no user is signed in to the app. */
    private static final int ERR_NO_USER = -1;
    /** Reported when the API gives no signature. */
    private static final int ERR_NO_SIGNATURE = -2;

    private static class InstanceHolder {
        private static final ImLoginManager INSTANCE = new ImLoginManager();
    }

    public static ImLoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Request signatureRequest;
    private String loggingInUid;
    private final List<TIMCallBack> pendingCallbacks = new ArrayList<>();

    private ImLoginManager() {
    }

    /**
     * Called once the IM SDK is set up (ImSdkInitializer, with the application context): logs in the
     * user who is still signed in from the last run.
     */
    public void init(Context context) {
        if (!TextUtils.isEmpty(HkApplication.getInstance().getCurrentUserId())) {
            login(null);
        }
    }

    private boolean isLoggedIn() {
        String uid = HkApplication.getInstance().getCurrentUserId();
        // Compares against the IM login user, so signing in as another app user forces a new IM
        // login.
        return !TextUtils.isEmpty(uid) && uid.equals(TIMManager.getInstance().getLoginUser());
    }

    /**
     * Logs the signed-in user into IM (at once successful when already logged in), then tells the
     * callback, which may be null. A successful login refreshes the chat screens (RefreshEvent).
     */
    public void login(TIMCallBack callback) {
        final String uid = HkApplication.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onError(ERR_NO_USER, "no user is signed in");
            }
            return;
        }
        if (isLoggedIn()) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (callback != null) {
            // Queued before the running-login check, so every caller, including the one starting
            // the login, is answered once by finish.
            pendingCallbacks.add(callback);
        }
        if (uid.equals(loggingInUid)) {
            // The login of this user is under way and will answer the callback.
            return;
        }
        // Another user's login is running: its request is dropped, and its queued callbacks stay
        // and get this login's result.
        if (signatureRequest != null) {
            signatureRequest.cancel();
        }
        // Replacing loggingInUid makes finish ignore results of the earlier login.
        loggingInUid = uid;
        signatureRequest = ApiClient.getInstance().imSignature(uid, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Cleared so a later login does not cancel a request that has already answered.
                signatureRequest = null;
                Log.e(TAG, "IM signature request failed: " + (error == null ? "" : error.getMessage()));
                finish(uid, ERR_NO_SIGNATURE, "no IM signature");
            }

            @Override
            public void onSuccess(JSONObject response) {
                signatureRequest = null;
                String signature = null;
                // Any state other than 0 is treated as no signature.
                if (response.optInt("state") == 0) {
                    try {
                        // data may come as an object or as JSON text; both read the same here.
                        signature = new JSONObject(response.optString("data")).optString("user_sig");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(signature)) {
                    finish(uid, ERR_NO_SIGNATURE, "no IM signature");
                    return;
                }
                TIMManager.getInstance().login(uid, signature, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "IM login failed: " + code + " " + desc);
                        finish(uid, code, desc);
                    }

                    @Override
                    public void onSuccess() {
                        // Pending callbacks run before the chat screens refresh.
                        finish(uid, 0, null);
                        RefreshEvent.getInstance().onRefresh();
                    }
                });
            }
        });
        ApiClient.addRequest(signatureRequest);
    }

    private void finish(String uid, int code, String desc) {
        if (!uid.equals(loggingInUid)) {
            // A later login took over.
            return;
        }
        // Cleared before callbacks run, so a callback calling login again starts a fresh attempt.
        loggingInUid = null;
        if (code == 0) {
            // Copied and cleared first: a callback may call login, which adds to pendingCallbacks
            // during the loop.
            List<TIMCallBack> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            for (TIMCallBack callback : callbacks) {
                callback.onSuccess();
            }
        } else {
            failPending(code, desc);
        }
    }

    private void failPending(int code, String desc) {
        List<TIMCallBack> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (TIMCallBack callback : callbacks) {
            callback.onError(code, desc);
        }
    }
}
