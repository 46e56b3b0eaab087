/*
 * Drives the phone-number login screen, where a user enters a mobile number, asks for a
 * verification code, then submits the number and code to log in. Each time the view is created it
 * first shows a non-cancelable service agreement dialog, and declining leads to a confirmation
 * that can end the process. The code and login buttons validate the input, open a progress dialog
 * and queue a Volley request. Both requests share one failure path that closes the progress, drops
 * the held request and reports network errors. A successful code request starts a sixty-second
 * countdown on the code button, and a successful login stores the user in the application and
 * tells the host activity that login has finished.
 */
package com.obdavex.haokanlive.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.LoginActivity;
import com.obdavex.haokanlive.activity.ResetAccountActivity;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.utils.PhoneValidator;
import com.obdavex.haokanlive.view.superlink.LinkClickableSpan;
import com.obdavex.haokanlive.view.superlink.SuperLinkTextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

/**
 * 用户登录的fragment
 */

public class LoginMobileFragment extends HkFragment implements View.OnClickListener, LinkClickableSpan.OnLinkClickListener{

    /**
     * The host activity, captured in onAttach; onLoginSuccess later casts it to LoginActivity, so
     * the host must be that class and not just any LoginListener.
     */
    private LoginListener loginListener;
    private ImageView logoView;
    private ImageView eyeView;
    private TextView verifyButton;
    private TextView loginButton;
    private EditText mobileInput;
    private EditText codeInput;
    private SuperLinkTextView noticeText;
    /**
     * Rebuilt by each call to showProtocolDialog, so it refers to the web view of the agreement
     * dialog shown most recently.
     */
    private WebView protocolWebView;
    private TextView resetHint;
    /**
     * Holds the countdown started after a successful code request; each success creates a new
     * timer.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Kept so a repeated tap can cancel the previous call and onDestroy can cancel one still in
     * flight; the failure callbacks set it back to null.
     */
    private Request verifyCodeRequest;
    private Request loginRequest;
    private boolean pending = false;


    public static LoginMobileFragment newInstance() {
        return new LoginMobileFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with IllegalArgumentException if the host activity does not
        // implement LoginListener.
        if (!(context instanceof LoginListener)) {
            throw new IllegalArgumentException();
        }
        this.loginListener = (LoginListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the views are wired and on every view creation, so a recreated view shows
        // the agreement again.
        showProtocolDialog();

        verifyButton = (TextView) findViewByIdCompat(R.id.tv_action_verify);
        loginButton = (TextView) findViewByIdCompat(R.id.tv_action_login);
        mobileInput = (EditText) findViewByIdCompat(R.id.et_input_mobile);
        codeInput = (EditText) findViewByIdCompat(R.id.et_input_code);
        noticeText = (SuperLinkTextView)findViewByIdCompat(R.id.tv_notice);
        logoView = (ImageView) findViewByIdCompat(R.id.iv_logo);
        resetHint = (TextView) findViewByIdCompat(R.id.tv_reset_hint);
        eyeView = (ImageView)findViewByIdCompat(R.id.iv_password_eye);

        // Sale-channel builds replace the default logo with the channel's own image, looked up by
        // channel name.
        if (HkApplication.getInstance().isSaleChannel()) {
            String channel = HkApplication.getInstance().getChannelName();
            logoView.setImageResource(AppUtils.getChannelLogo(channel));
        }
        eyeView.setOnClickListener(this);

        resetHint.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Any link in the notice text reopens the agreement dialog through onLinkClick.
        noticeText.setSuperLinkClickListener(this);
        noticeText.setSuperLinkColor(getResources().getColor(R.color.text_color_light_green));
        noticeText.setText(getString(R.string.login_notice));
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verifyCodeRequest != null){
            verifyCodeRequest.cancel();
            verifyCodeRequest = null;
        }
        if (loginRequest != null){
            loginRequest.cancel();
            loginRequest = null;
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Hands the press to the activity's own back handling and reports it as consumed.
        getBaseActivity().onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == verifyButton){
            requestVerifyCode();
        }
        if (view == loginButton){
            login();
        }
        if (view == resetHint){
            startActivity(new Intent(getHostActivityContext(), ResetAccountActivity.class));
        }
        if (view == eyeView){

        }
    }

    /**
     * Negative button of the agreement dialog, which asks for confirmation in a SweetAlert prompt.
     * Confirming ends the whole process with System.exit(0). Backing out dismisses the prompt and
     * shows the agreement again, so the login form stays behind the agreement until the user
     * accepts or leaves.
     */
    private class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {


            final SweetAlertDialog sd = new SweetAlertDialog(getHostActivityContext(), 0)
                    .setTitleText("您确定要取消吗？")
                    .setConfirmText("确定")
                    .setCancelText("取消");
            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();

                    System.exit(0);
                }
            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    showProtocolDialog();
                }
            });
            // Neither the back key nor a touch outside can close the prompt, so one of its two
            // buttons must be chosen.
            sd.setCancelable(false);
            sd.setCanceledOnTouchOutside(false);
            sd.show();
        }
    }

    /**
     * Positive button of the agreement dialog; accepting only closes the dialog and leaves the
     * login form usable.
     */
    private class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Stores the user in the application singleton and then calls onLoginFinished on the host cast
     * to LoginActivity; a null user is only logged, not rejected.
     */
    private void onLoginSuccess(User user) {
        Log.e("LoginMobileFragment", "loginSuccess: set user");
        HkApplication instance = HkApplication.getInstance();
        if (user == null)
            Log.e("LoginMobileFragment", "loginSuccess: user null");
        instance.setUser(user);
        ((LoginActivity) loginListener).onLoginFinished();
    }

    private void requestVerifyCode(){
        // The earlier request is cancelled before validation, so a tap with an invalid number
        // still cancels it and then stops at the toast.
        if(verifyCodeRequest != null) {
            verifyCodeRequest.cancel();
        }
        final String inputMobile = mobileInput.getText().toString();
        if (!PhoneValidator.isValid(inputMobile)) {
            CustomToast.makeText(getHostActivityContext(), getResources().getString(R.string.input_validate_mobile), 2000).show();
            return;
        }
        showProgress(getString(R.string.on_get_verify_code),true);
        verifyCodeRequest = ApiClient.getInstance().sendVerificationCode(inputMobile, new ApiCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // State 0 is success. State 1010 gets its own toast asking the user to wait a
                // minute, and any other state is turned into a message by ErrorMessages.
                int state = response.optInt("state");
                if (state == 0) {
                    cancelDialog(progressDialog);
                    startCountDown();
                    CustomToast.makeText(getHostActivityContext(), getString(R.string.send_auth_code_success), 2000).show();
                } else if (state == 1010){
                    cancelDialog(progressDialog);
                    CustomToast.makeText(getHostActivityContext(), "发送验证码过于频繁，请1分钟后再试", 2000).show();
                } else {
                    String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                    // Reuses the failure path with a null error, so the progress closes and the
                    // request is dropped without a second, network-error toast.
                    onFailure((VolleyError) null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                cancelDialog(progressDialog);
                // Clearing the field means onDestroy has nothing left to cancel for a request that
                // has already finished.
                if (verifyCodeRequest != null){
                    verifyCodeRequest.cancel();
                    verifyCodeRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }
        });
        ApiClient.addRequest(verifyCodeRequest);
    }

    private void login(){
        if(loginRequest != null) {
            loginRequest.cancel();
        }
        final String inputMobile = mobileInput.getText().toString();
        if (!AppUtils.isMobileNumber(inputMobile)) {
            CustomToast.makeText(getHostActivityContext(), getResources().getString(R.string.input_validate_mobile), 2000).show();
            return;
        }

        String inputCode = codeInput.getText().toString();
        if (TextUtils.isEmpty(inputCode)) {
            CustomToast.makeText(getHostActivityContext(), getResources().getString(R.string.input_validate_auth_password), 2000).show();
            return;
        }

        // Codes outside 6 to 16 characters are rejected before any request: "12345" (5 characters)
        // shows the error toast, while "123456" (6) passes.
        if (inputCode.length() < 6 || inputCode.length() > 16){
            CustomToast.makeText(getHostActivityContext(), getResources().getString(R.string.input_validate_password_error), 2000).show();
            return;
        }
        showProgress(getString(R.string.on_login),true);
        loginRequest = ApiClient.getInstance().login(inputMobile, inputCode, new ApiCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("LoginMobileFragment", "login - onResponse: " + response);
                int state = response.optInt("state");
                if (state == 0){
                    cancelDialog(progressDialog);
                    // The data field is parsed from JSON into a User, and its uid is read right
                    // away for the log line.
                    User user = AppUtils.fromJson(response.optString("data"), User.class);
                    Log.e("LoginMobileFragment", "login - onResponse: " + user.uid);
                    onLoginSuccess(user);
                } else {
                    String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                    onFailure((VolleyError) null);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                cancelDialog(progressDialog);
                if (loginRequest != null){
                    loginRequest.cancel();
                    loginRequest = null;
                }
                if (error != null) {
                    showNetworkError(error);
                }
            }
        });
        ApiClient.addRequest(loginRequest);
    }

    /**
     * Counts down on the verify button. Both callbacks return early once the fragment has no
     * activity, so ticks that arrive after leaving the screen do not touch the views.
     */
    class CodeCountDownTimer extends CountDownTimer{

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (LoginMobileFragment.this.getActivity() == null)
                return;
            // The button stays disabled for the whole countdown, so no new code can be requested
            // until onFinish.
            verifyButton.setEnabled(false);
            // Shows the whole seconds left by integer division, so 42500 ms displays 42.
            verifyButton.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            if (LoginMobileFragment.this.getActivity() == null)
                return;
            // Restores the label and re-enables the button so a new code can be requested.
            verifyButton.setText(getString(R.string.action_get_code));
            verifyButton.setEnabled(true);
        }
    }

    private void startCountDown(){
        // Sixty seconds in total, ticking once per second.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        countDownTimer.start();
    }

    @Override
    public void onLinkClick(View linkView, String content) {
        showProtocolDialog();
    }

    private void showProtocolDialog(){
        View view = View.inflate(getHostActivityContext(), R.layout.protocal_content, null);
        protocolWebView = (WebView) view.findViewById(R.id.wv_browser);
        // The agreement text is loaded from the app's bundled assets folder, not from the network.
        protocolWebView.loadUrl("file:///android_asset/term.html");
        new AlertDialog.Builder(getHostActivityContext())
                .setTitle("用户许可及服务协议")
                .setView(view)
                .setPositiveButton("确定", new DismissClickListener())
                .setNegativeButton("取消", new CancelClickListener())
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Has no methods; onAttach uses it only to check the type of the host.
     */
    public interface LoginListener {
    }
}
