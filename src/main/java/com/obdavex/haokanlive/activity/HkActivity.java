/*
 * Base activity for the app's screens. It registers each instance with AppManager for its whole
 * life, so a relogin can finish them all, and it reports resume and pause to the push manager. Its
 * broadcast receiver is registered in onResume and unregistered in onDestroy. The receiver maps
 * three actions to exitToRelogin, forceUpdate and gameCheatWarning; the last two only finish the
 * activity here and can be overridden. Helpers show a single progress dialog and turn Volley
 * errors into toasts.
 */
package com.obdavex.haokanlive.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.AppManager;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.ConfirmDialog;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

public class HkActivity extends BaseActivity {

    /**
     * The one progress dialog for this activity; showProgressDialog may replace it.
     */
    protected SweetAlertDialog mProgressDialog;

    protected IntentFilter mHkFilter;
    protected BroadcastReceiver mHkReceiver;

    /**
     * Kept so repeated relogin broadcasts do not stack dialogs.
     */
    private ConfirmDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets AppManager.finishAllActivities close this screen during relogin.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registHkReceiver();
        XGPushManager.onActivityStarted(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistHkReceiver();
        AppManager.getInstance().removeActivity(this);
        // Pending toasts are cancelled whenever any of these activities is destroyed.
        CustomToast.cancelAll();
    }

    protected void registHkReceiver() {
        // The receiver and filter are built once and reused on each resume.
        if (mHkReceiver == null) {
            mHkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("".equals(action)) {
                        CustomToast.makeText(getActivityContext(), "", 4500).show();
                        exitToRelogin();
                    }
                    // Each action is checked with its own if, so the checks do not depend on one
                    // another's outcome.
                    if ("force_update".equals(action)) {
                        CustomToast.makeText(getActivityContext(), "", 4500).show();
                        forceUpdate();
                    }
                    if ("game_cheat_warning".equals(action)) {
                        // The warning text is passed on; the base gameCheatWarning ignores it and
                        // finishes.
                        String warning = intent.getStringExtra("game_cheat_warning");
                        gameCheatWarning(warning);
                    }
                }
            };
        }
        if (mHkFilter == null) {
            mHkFilter = new IntentFilter();
            mHkFilter.addAction("");
            mHkFilter.addAction("force_update");
            mHkFilter.addAction("game_cheat_warning");
        }
        registerReceiver(mHkReceiver, mHkFilter);
    }

    protected void unRegistHkReceiver() {
        if (mHkReceiver != null) unregisterReceiver(mHkReceiver);
    }

    /**
     * When a dialog is already showing, false keeps it and returns, while true cancels it and
     * builds a new one with the new text.
     */
    protected void showProgressDialog(String text, boolean isResetDialog) {
        if (getActivityContext() != null) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (!isResetDialog)
                    return;
                else
                    mProgressDialog.cancel();
            }
            // 5: progress dialog type
            mProgressDialog = new SweetAlertDialog(getActivityContext(), 5).setTitleText(text);
            // Context.getColor exists only from API 23; older versions use the Resources form.
            if (Build.VERSION.SDK_INT >= 23) {
                mProgressDialog.getProgressHelper().setBarColor(getActivityContext().getColor(R.color.color_green_primary));
            } else {
                mProgressDialog.getProgressHelper().setBarColor(getActivityContext().getResources().getColor(R.color.color_green_primary));
            }
            // Neither back nor an outside touch can dismiss it, so it stays until cancelDialog or
            // a reset.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    protected void cancelDialog(SweetAlertDialog dialog) {
        if (getActivityContext() != null && dialog != null)
            dialog.cancel();
    }

    /**
     * The message is the "cause" field of the parsed error, or network_error when that is empty.
     * In debug builds a nonzero code is put in front: code 500 with cause "x" gives the
     * status_code string, then "500 x".
     */
    protected void dealWithVolleyError(VolleyError volleyError) {
        if (getActivityContext() != null) {
            String errMsg = getString(R.string.network_error);
            JSONObject err = AppUtils.parseVolleyError(volleyError);
            int code = err.optInt("code", 0);
            errMsg = err.optString("cause");
            if (TextUtils.isEmpty(errMsg)) errMsg = getString(R.string.network_error);
            if (code != 0 && ApiClient.DEBUG) {
                errMsg = getString(R.string.status_code) + code + " " + errMsg;
            }
            CustomToast.makeText(getActivityContext(), errMsg, 2000).show();
        }
    }

    protected void exitToRelogin() {
        // An open dialog means one relogin prompt is already up, so further broadcasts return
        // here.
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        loginDialog = new ConfirmDialog(getActivityContext());
        loginDialog.setTitle("");
        loginDialog.setContent("\u60a8\u7684\u8d26\u6237\u5df2\u5728\u5176\u4ed6\u5730\u65b9\u767b\u5f55\u6216\u767b\u5f55\u65f6\u95f4\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setConfirmAction("", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                // On confirm, the stored user is deleted, LoginActivity is started with the login
                // extra set, and then every registered activity is finished, this one included.
                HkApplication.getInstance().deleteUser();
                Intent intent = new Intent();
                intent.setClass(getActivityContext(), LoginActivity.class);
                intent.putExtra("extra-args-login", true);
                startActivity(intent);
                AppManager.getInstance().finishAllActivities();
                loginDialog.dismiss();
            }
        });
        // The deny listener has an empty body.
        loginDialog.setDenyAction("  ", new ConfirmDialog.OnDenyClickListener() {
            @Override
            public void onDeny() {
            }
        });
        loginDialog.show();
    }

    /**
     * The default just finishes; subclasses can override it.
     */
    protected void forceUpdate() {
        finish();
    }

    protected void gameCheatWarning(final String message) {
        finish();
    }

}
