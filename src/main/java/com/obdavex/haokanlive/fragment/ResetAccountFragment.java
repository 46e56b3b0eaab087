/*
 * Drives the forgot-password screen: the user asks for an SMS verification code for a mobile
 * number, then submits that code and a new password typed twice to reset the account. Clicks go
 * through onClick to requestVerifyCode, validateInputs and resetPassword. Each of the two server
 * calls keeps its Volley request in a field, so a new click cancels the earlier request of the
 * same kind and the lifecycle callbacks can cancel what is still pending. A successful code
 * request starts a 60-second VerifyCountDownTimer that disables the code button and shows the
 * seconds left. A successful reset finishes the host activity.
 */
package com.obdavex.haokanlive.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.ResetAccountActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.ActivityUtils;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import org.json.JSONObject;

/**
 * 重置密码界面
 */
public class ResetAccountFragment extends HkFragment implements View.OnClickListener {

    private RelativeLayout headBackLayout;
    private TextView titleView;

    /**
     * Works as the code button and as the countdown display; VerifyCountDownTimer disables it and
     * rewrites its text while the timer runs.
     */
    private TextView verifyButton;
    /**
     * Both loginText and loginButton are looked up from tv_action_login, so they point at the same
     * view; only loginButton gets a click listener.
     */
    private TextView loginText;

    private EditText mobileInput, codeInput, password1Input, password2Input;
    private TextViewWithFont loginButton;
    private ImageView passwordEye1,passwordEye2;

    private boolean passwordVisible = false;

    /**
     * onError sets a field back to null, but the success branches leave it set, so later cancel()
     * calls can reach a request that has already completed.
     */
    private Request verifyRequest, resetRequest;

    /**
     * Holds the timer most recently created by startCountDown.
     */
    private VerifyCountDownTimer countDownTimer;

    /**
     * Takes no arguments; everything the screen needs comes from the user's input.
     */
    public static ResetAccountFragment newInstance() {
        ResetAccountFragment fragment = new ResetAccountFragment();
        return fragment;
    }

    public ResetAccountFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reset_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups need the view returned by onCreateView, which is why they run here rather
        // than in onCreate.
        headBackLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);

        verifyButton = (TextView) findViewByIdCompat(R.id.tv_action_verify);
        loginText = (TextView) findViewByIdCompat(R.id.tv_action_login);

        mobileInput = (EditText) findViewByIdCompat(R.id.et_input_mobile);
        codeInput = (EditText) findViewByIdCompat(R.id.et_input_code);
        password1Input = (EditText) findViewByIdCompat(R.id.et_input_password1);
        password2Input = (EditText) findViewByIdCompat(R.id.et_input_password2);
        loginButton = (TextViewWithFont) findViewByIdCompat(R.id.tv_action_login);

        passwordEye1 = (ImageView) findViewByIdCompat(R.id.iv_password_eye1);
        passwordEye2 = (ImageView) findViewByIdCompat(R.id.iv_password_eye2);

        titleView.setText("忘记密码");

        // onClick identifies the sender by comparing view references, so any view that needs
        // handling must be registered here.
        verifyButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        passwordEye1.setOnClickListener(this);
        passwordEye2.setOnClickListener(this);
        headBackLayout.setOnClickListener(this);
    }


    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        //先取消上次请求
        if (verifyRequest != null) {
            // Cancelling the earlier request stops Volley from delivering its response, so only
            // the latest code request can start the countdown.
            verifyRequest.cancel();
        }
        //获取验证码
        String mobile = mobileInput.getText().toString();
        // An invalid number is rejected on the client only: no request is sent and the progress
        // dialog is never shown.
        if (!AppUtils.isMobileNumber(mobile)) {
            CustomToast.makeText(getHostActivityContext(), getResources().getString(R.string.input_validate_mobile), 2000).show();
        } else {
            // The dialog is dismissed on every outcome: in the state 0 and state 1010 branches
            // directly, and in every other case through onError.
            showProgress(getString(R.string.on_get_verify_code), true);
            // The returned request is stored before it is enqueued with ApiClient.addRequest, so
            // the field is already set when a callback reads or clears it.
            verifyRequest = ApiClient.getInstance().sendVerificationCode(mobile, new ApiCallback<JSONObject>() {
                @Override
                public void onError(VolleyError error) {
                    cancelDialog(progressDialog);
                    if (verifyRequest != null) {
                        verifyRequest.cancel();
                        verifyRequest = null;
                    }
                    // A null error means the server answered with a failure state that onResponse
                    // has already shown, so no network error toast follows.
                    if (error != null) {
                        showNetworkError(error);
                    }
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    // optInt returns 0 when "state" is missing, so a response without that key
                    // takes the success branch.
                    int state = jsonObject.optInt("state");
                    if (state == 0) {
                        //获取成功
                        cancelDialog(progressDialog);
                        startCountDown();

                        CustomToast.makeText(getHostActivityContext(), getString(R.string.send_auth_code_success), 2000).show();
                    } else if (state == 1010) {
                        cancelDialog(progressDialog);
                        CustomToast.makeText(getHostActivityContext(), "发送验证码过于频繁，请1分钟后再试", 2000).show();
                    } else {
                        String message = ErrorMessages.getErrorMessage(state, getAppContext());
                        CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                        // Passing null reuses onError's cleanup: the dialog is dismissed and the
                        // request cleared, but no second, network-style toast is shown.
                        onError((VolleyError) null);
                    }
                }
            });
            ApiClient.addRequest(verifyRequest);
        }
    }


    /**
     * 验证输入的信息
     */
    private boolean validateInputs() {
        // flag only becomes true when every check passes; the else-if chain stops at the first
        // failing rule, so the user sees one toast at a time.
        boolean flag = false;
        if (mobileInput == null || codeInput == null || password1Input == null || password2Input == null) {
            // Before onViewCreated has bound the fields, validation fails without showing any
            // message.
            return false;
        }
        // Only the length is checked here, and it must be exactly 11 characters.
        if (mobileInput.getText() == null || mobileInput.getText().toString().length() != 11) {
            CustomToast.makeText(getHostActivityContext(), "请输入有效的手机号码", 2000).show();
        } else if (codeInput.getText() == null || codeInput.getText().toString().length() != 4) {
            CustomToast.makeText(getHostActivityContext(), "请输入4位验证码", 2000).show();
        } else if (password1Input.getText() == null || password2Input.getText() == null
                || password1Input.getText().toString().length() < 6
                || password1Input.getText().toString().length() > 16
                || password2Input.getText().toString().length() < 6
                || password2Input.getText().toString().length() > 16) {
            CustomToast.makeText(getHostActivityContext(), getResources().getString(R.string.input_validate_password_error), 2000).show();
        } else if (!password1Input.getText().toString().equals(password2Input.getText().toString())) {
            CustomToast.makeText(getHostActivityContext(), "两次密码不一致", 2000).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Runs only after validateInputs returned true; the text of password1Input is what gets sent,
     * while password2Input is used only for the equality check.
     */
    private void resetPassword() {
        if (resetRequest != null) {
            resetRequest.cancel();
        }
        // The dialog is dismissed at the start of onResponse and again in onError, so both
        // outcomes leave no dialog behind.
        showProgress("正在重置密码....", true);
        String mobile = mobileInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = password1Input.getText().toString();
        resetRequest = ApiClient.getInstance().resetPassword(mobile, code, password,new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                cancelDialog(progressDialog);
                if (resetRequest != null) {
                    resetRequest.cancel();
                    resetRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Logs the whole server response at error level.
                Log.e("ResetAccountFragment", "reset - onResponse: " + jsonObject);
                cancelDialog(progressDialog);
                int state = jsonObject.optInt("state");
                if (state == 0) {
                    CustomToast.makeText(getHostActivityContext(), "重置密码成功！", 2000).show();
                    // On success the host activity is closed, which takes the user back to the
                    // previous screen.
                    getActivity().finish();
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    // A non-zero state shows the mapped message and then clears resetRequest
                    // through onError(null), without a network toast.
                    onError((VolleyError) null);
                }
            }
        });
        ApiClient.addRequest(resetRequest);
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        if (verifyRequest != null) {
            verifyRequest.cancel();
            verifyRequest = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Both requests are cancelled here, so their callbacks cannot touch the views once they
        // are gone.
        super.onDestroyView();
        if (resetRequest != null) {
            resetRequest.cancel();
            resetRequest = null;
        }
        if (verifyRequest != null) {
            verifyRequest.cancel();
            verifyRequest = null;
        }
    }

    private void startCountDown() {
        // 60000 ms in total with a tick every 1000 ms, so the button counts down about once per
        // second for a minute.
        countDownTimer = new VerifyCountDownTimer(60000, 1000);
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        // Separate if blocks rather than else-if; each clicked view reference is compared against
        // every handled view.
        if (v == verifyButton) {
            requestVerifyCode();
        }
        if (v == loginButton) {
            //验证输入信息
            boolean isValid = validateInputs();
            if (isValid) {
                resetPassword();
            }
        }
        if (v == passwordEye1) {
            togglePasswordVisibility(password1Input);
        }
        if (v == passwordEye2) {
            togglePasswordVisibility(password2Input);
        }
        if (v == headBackLayout) {
            // The host is cast to ResetAccountActivity, so hosting this fragment in any other
            // activity throws a ClassCastException here.
            ActivityUtils.beforeFinish((ResetAccountActivity) getActivity());
            getActivity().finish();
        }
    }

    /**
     * passwordVisible is read from the given field's current input type, so each call flips that
     * field between masked and visible text.
     */
    private void togglePasswordVisibility(EditText editText) {
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits. A masked field carries
        // the PASSWORD variation, so the comparison is false and the else branch makes the field
        // visible; the next call sees VISIBLE_PASSWORD and masks it again.
        passwordVisible = (editText.getInputType() & InputType.TYPE_MASK_VARIATION)
                == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        if (passwordVisible) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * An inner (non-static) class, so it reads the fragment's verifyButton and getActivity
     * directly.
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The timer is not tied to the view lifecycle, so after the fragment leaves its
            // activity the ticks keep coming and are ignored here.
            if (getActivity() == null) {
                return;
            }
            verifyButton.setEnabled(false);
            // Integer division truncates, so 59400 ms left is shown as "59".
            verifyButton.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            if (getActivity() == null) {
                return;
            }
            // Restores the button label and enables it again, so a new code can be requested once
            // the minute is up.
            verifyButton.setText(getString(R.string.action_get_code));
            verifyButton.setEnabled(true);
        }
    }

}
