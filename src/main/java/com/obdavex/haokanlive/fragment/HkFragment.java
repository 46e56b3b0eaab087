package com.obdavex.haokanlive.fragment;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;

public class HkFragment extends BaseFragment {

    protected SweetAlertDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A progress dialog is never left showing once the fragment leaves the foreground.
        cancelDialog(progressDialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Toasts from this fragment do not outlive its attachment.
        CustomToast.cancelAll();
    }

    protected void showProgress(String title, boolean dismissOldDialog) {
        if (getHostActivityContext() != null) {

            // With dismissOldDialog false, a dialog already showing is kept along with its title,
            // and no new one is made.
            if (progressDialog != null && progressDialog.isShowing()) {
                if (dismissOldDialog) {
                    progressDialog.cancel();
                } else {
                    return;
                }
            }

            progressDialog = new SweetAlertDialog(getHostActivityContext(), 5)
                    .setTitleText(title);

            // Context.getColor exists only from API 23, so older devices go through Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                progressDialog.getProgressHelper().setBarColor(getHostActivityContext().getColor(R.color.color_green_primary));
            } else {
                progressDialog.getProgressHelper().setBarColor(getHostActivityContext().getResources().getColor(R.color.color_green_primary));
            }

            // Neither the back key nor an outside touch closes it, so only dismissProgress or
            // cancelDialog can.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void cancelDialog(SweetAlertDialog dialog) {
        if (getHostActivityContext() != null) {
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    protected void showNetworkError(VolleyError error) {
        if (getHostActivityContext() != null) {
            String cause = getString(R.string.network_error);

            JSONObject errorJson = AppUtils.parseVolleyError(error);
            int code = errorJson.optInt("code", 0);
            // The default message set above is overwritten here. optString yields an empty string
            // when "cause" is absent, and the check below then restores the default.
            cause = errorJson.optString("cause");

            if (TextUtils.isEmpty(cause)) {
                cause = getString(R.string.network_error);
            }

            String errorString = cause;

            if (ApiClient.DEBUG) {
                // A code of 0 means none was parsed. For example, code 404 with cause "Not found"
                // shows the status_code text followed by "404 Not found".
                if (code != 0) {
                    errorString = getString(R.string.status_code) + code + " " + cause;
                }
            }

            CustomToast.makeText(getHostActivityContext(),
                    errorString,
                    2000)
                    .show();
        }
    }
}
