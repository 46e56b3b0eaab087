/*
 * Lets the current user bind a mobile number in three server steps: send a verification code,
 * check the code, then write the number into the user's profile. The verify button calls
 * sendVerifyCode, which starts a 60-second countdown on success. The check button calls
 * checkVerifyCode, whose success chains straight into bindPhone. The three Volley requests are
 * kept in fields so that a repeat tap, a pause or destroy can cancel the one in flight. The
 * progress dialog opened by checkVerifyCode stays up across bindPhone and is closed only by
 * bindPhone's callbacks.
 */
package com.obdavex.haokanlive.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import org.json.JSONObject;

public class BindPhoneFragment extends HkFragment implements View.OnClickListener {

    private RelativeLayout backButton;
    private TextView titleView;
    private EditText mobileInput;
    private EditText codeInput;
    private TextView unbindNotice;
    private TextViewWithFont verifyButton;
    private TextViewWithFont checkButton;

    /**
     * In-flight request handles, one per server step; each is nulled by its own error path so the
     * cleanup methods skip it.
     */
    private Request verifyRequest;
    private Request checkRequest;
    private Request bindRequest;
    private VerifyCountdown countDownTimer;
    /**
     * Snapshot of the logged-in user taken in onViewCreated; bindPhone reads uid from it and
     * writes the new phone back into it.
     */
    private User user;

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_phone, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        mobileInput = (EditText) findViewByIdCompat(R.id.et_input_mobile);
        verifyButton = (TextViewWithFont) findViewByIdCompat(R.id.tv_action_verify);
        codeInput = (EditText) findViewByIdCompat(R.id.et_input_code);
        checkButton = (TextViewWithFont) findViewByIdCompat(R.id.tv_action_check);
        unbindNotice = (TextView) findViewByIdCompat(R.id.tv_unbind_notice);

        // A user who already has a phone gets it prefilled and the field made unfocusable, so only
        // the code can be typed; without a phone the unbind notice is hidden instead.
        user = HkApplication.getInstance().getCurrentUser();
        if (user.phone != null && user.phone.length() > 0) {
            mobileInput.setText(user.phone);
            mobileInput.setFocusable(false);
            mobileInput.setFocusableInTouchMode(false);
        } else {
            unbindNotice.setVisibility(View.GONE);
        }
        titleView.setText("绑定手机");

        backButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
    }

    @Override public void onResumeState() {
        super.onResumeState();
    }

    /**
     * Cancels all three pending requests so no callback touches the views while paused; onDestroy
     * repeats the same cleanup.
     */
    @Override public void onPauseCleanup() {
        super.onPauseCleanup();
        if (checkRequest != null) {
            checkRequest.cancel();
            checkRequest = null;
        }
        if (verifyRequest != null) {
            verifyRequest.cancel();
            verifyRequest = null;
        }
        if (bindRequest != null) {
            bindRequest.cancel();
            bindRequest = null;
        }
    }

    /**
     * Always reports the back press as consumed after delegating to the host activity's back
     * handling.
     */
    @Override public boolean handleBackPressed() {
        super.handleActivityBack();
        return true;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (checkRequest != null) {
            checkRequest.cancel();
            checkRequest = null;
        }
        if (bindRequest != null) {
            bindRequest.cancel();
            bindRequest = null;
        }
        if (verifyRequest != null) {
            verifyRequest.cancel();
            verifyRequest = null;
        }
    }

    @Override public void onClick(View v) {
        if (v == backButton) {
            handleBackPressed();
        } else if (v == verifyButton) {
            sendVerifyCode();
        } else if (v == checkButton) {
            checkVerifyCode();
        }
    }

    /**
     * Cancels any earlier send before issuing a new one, so only the latest request's callback
     * acts. An invalid number shows a toast and returns before any progress dialog or request.
     */
    private void sendVerifyCode() {
        if (verifyRequest != null) {
            verifyRequest.cancel();
        }
        final String mobile = mobileInput.getText().toString();
        if (!AppUtils.isValidMobile(mobile)) {
            CustomToast.makeText(getHostActivityContext(),
              getResources().getString(R.string.input_validate_mobile), 2000).show();
            return;
        }

        showProgress(getString(R.string.on_get_verify_code), true);
        verifyRequest = ApiClient.getInstance()
          .sendVerificationCode(mobile, new ApiCallback<JSONObject>() {
              @Override public void onError(VolleyError volleyError) {
                  cancelDialog(progressDialog);
                  if (verifyRequest != null) {
                      verifyRequest.cancel();
                      verifyRequest = null;
                  }
                  if (volleyError != null) showNetworkError(volleyError);
              }

              // A response with non-zero state counts as a failure: the server's error text is
              // toasted, then onError(null) closes the dialog and clears the request without a
              // second network-error toast.
              @Override public void onSuccess(JSONObject response) {
                  int state = response.optInt("state");
                  if (state == 0) {
                      cancelDialog(progressDialog);
                      startCountdown();
                      CustomToast.makeText(getHostActivityContext(),
                        getString(R.string.send_auth_code_success), 2000).show();
                  } else {
                      String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                      CustomToast.makeText(getHostActivityContext(), msg, 2000).show();
                      onError(null);
                  }
              }
          });
        ApiClient.addRequest(verifyRequest);
    }

    private void startCountdown() {
        // 60000 ms total with a tick every 1000 ms, so the button counts down for one minute
        // before it is re-enabled.
        countDownTimer = new VerifyCountdown(60000, 1000);
        countDownTimer.start();
    }

    /**
     * Needs a valid mobile and a non-empty code; either check failing shows a toast and sends
     * nothing.
     */
    private void checkVerifyCode() {
        if (checkRequest != null) {
            checkRequest.cancel();
        }

        final String mobile = mobileInput.getText().toString();
        if (!AppUtils.isValidMobile(mobile)) {
            CustomToast.makeText(getHostActivityContext(),
              getResources().getString(R.string.input_validate_mobile), 2000).show();
            return;
        }
        final String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            CustomToast.makeText(getHostActivityContext(),
              getResources().getString(R.string.input_validate_auth_password), 2000).show();
            return;
        }

        showProgress(getString(R.string.on_check), true);
        checkRequest = ApiClient.getInstance().login(mobile, code, new ApiCallback<JSONObject>() {
            @Override public void onError(VolleyError volleyError) {
                cancelDialog(progressDialog);
                if (checkRequest != null) {
                    checkRequest.cancel();
                    checkRequest = null;
                }
                if (volleyError != null) showNetworkError(volleyError);
            }

            @Override public void onSuccess(JSONObject response) {
                int state = response.optInt("state");
                // On state 0 the dialog is deliberately left open, because bindPhone runs under it
                // and closes it in its own callbacks.
                if (state == 0) {
                    bindPhone(mobile);
                } else {
                    String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), msg, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(checkRequest);
    }

    /**
     * Sends only uid and the new mobile to updateUserInfo, with every other profile argument null.
     * It opens no dialog of its own and relies on the one left showing by checkVerifyCode.
     */
    private void bindPhone(final String mobile) {
        if (bindRequest != null) {
            bindRequest.cancel();
        }

        bindRequest = ApiClient.getInstance()
          .updateUserInfo(user.uid, mobile, null, null, null, null, null, null, null, null, new ApiCallback<JSONObject>() {
              @Override public void onError(VolleyError volleyError) {
                  cancelDialog(progressDialog);
                  if (bindRequest != null) {
                      bindRequest.cancel();
                      bindRequest = null;
                  }
                  if (volleyError != null) showNetworkError(volleyError);
              }

              @Override public void onSuccess(JSONObject response) {
                  int state = response.optInt("state");
                  // On success the mobile field is made focusable again. The phone is stored on
                  // the cached user and pushed back to the application, so later getCurrentUser
                  // calls see it.
                  if (state == 0) {
                      cancelDialog(progressDialog);
                      mobileInput.setFocusable(true);
                      mobileInput.setFocusableInTouchMode(true);
                      user.phone = mobile;
                      HkApplication.getInstance().setUser(user);
                      CustomToast.makeText(getHostActivityContext(), "绑定电话号码成功", 2000).show();
                  } else {
                      cancelDialog(progressDialog);
                      String msg = ErrorMessages.getErrorMessage(state, getAppContext());
                      CustomToast.makeText(getHostActivityContext(), msg, 2000).show();
                      onError(null);
                  }
              }
          });
        ApiClient.addRequest(bindRequest);
    }

    /**
     * Drives the verify button's countdown: each tick disables the button and shows whole seconds
     * left, and finish restores the label and enables it.
     */
    class VerifyCountdown extends CountDownTimer {

        public VerifyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onTick(long millisUntilFinished) {
            // Ticks keep arriving for the full minute even if the fragment has lost its host, so
            // UI updates are skipped when there is no context.
            if (getHostActivityContext() != null) {
                verifyButton.setEnabled(false);
                // Integer division drops the fraction, e.g. 45300 ms left shows "45".
                String footer = (int) (millisUntilFinished / 1000) + "";
                verifyButton.setText(footer);
            }
        }

        @Override public void onFinish() {
            if (getHostActivityContext() != null) {
                String note = getString(R.string.action_get_code);
                verifyButton.setText(note);
                verifyButton.setEnabled(true);
            }
        }
    }
}
