/*
 * Shows a screen for binding the user's WeChat account, with a back control and a header link that
 * the host activity handles. Tapping the bind text runs a ShareSDK WeChat login. Its openid and
 * unionid go to the server through bindWechat, which reports the result in a toast and closes the
 * progress dialog. The host activity must implement DrawCashCallback, and a pending bind request
 * is cancelled when the view is destroyed.
 */
package com.obdavex.haokanlive.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.shareSDKlogin.LoginApi;
import com.obdavex.haokanlive.shareSDKlogin.OnLoginListener;
import com.obdavex.haokanlive.shareSDKlogin.ShareSDKUserInfo;
import com.obdavex.haokanlive.toast.CustomToast;
import com.obdavex.haokanlive.view.widget.TextViewWithFont;

import java.util.HashMap;

import org.json.JSONObject;

public class DrawCashFragment extends HkFragment implements View.OnClickListener {

    public static final String TAG = DrawCashFragment.class.getSimpleName();

    private RelativeLayout backLayout;
    private TextView titleText;
    private TextViewWithFont bindWxText;
    private TextView manualText;

    /**
     * Set in onAttach from the host activity; onClick forwards taps on the right-hand header text
     * to it.
     */
    private DrawCashCallback callback;

    //绑定用户的微信
    private Request bindRequest = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement DrawCashCallback makes attaching throw at once, so
        // callback is never null once the fragment is attached.
        if (context instanceof DrawCashCallback) {
            callback = (DrawCashCallback) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawcash, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleText = (TextView) findViewByIdCompat(R.id.tv_head_title);
        bindWxText = (TextViewWithFont) findViewByIdCompat(R.id.tv_binding_wx);
        manualText = (TextView) findViewByIdCompat(R.id.tv_head_right);
        manualText.setOnClickListener(this);

        titleText.setText("");
        backLayout.setOnClickListener(this);
        bindWxText.setOnClickListener(this);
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
    public void onDestroyView() {
        super.onDestroyView();
        if (bindRequest != null) {
            bindRequest.cancel();
            bindRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Separate checks rather than else-if, but each view matches at most one branch.
        if (v == backLayout) {
            handleActivityBack();
        }
        if (v == bindWxText) {
            startWechatLogin();
        }
        if (v == manualText) {
            callback.onManualClick();
        }
    }

    /**
     * 开始微信登录
     */
    private void startWechatLogin() {
        // A new LoginApi is made for each tap; the listener below receives the WeChat login
        // result.
        LoginApi loginApi = new LoginApi();
        loginApi.setPlatform(Wechat.NAME);
        loginApi.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platform, HashMap<String, Object> res, String token, String secret) {
                //开始登录，显示登录进度条
                showProgress("", true);

                // Both ids are read from the login result map and both are required for binding.
                String openId = (String) res.get("openid");
                String uniondId = (String) res.get("unionid");

                // A missing id shows a toast instead of calling the server.
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(uniondId)) {
                    CustomToast.makeText(getHostActivityContext(), "", 2000).show();
                } else {
                    bindWechat(openId, uniondId);
                }

                //返回是否登录成功
                return true;
            }

            @Override
            public boolean onRegister(ShareSDKUserInfo info) {
                return true;
            }
        });
        // The login runs against the host activity's context.
        loginApi.login(getHostActivityContext());
    }

    /**
     * 绑定微信
     */
    private void bindWechat(String openId, String uniId) {
        // Cancels an earlier bind still in flight so only the newest result is shown; the field is
        // then replaced.
        if (bindRequest != null) {
            bindRequest.cancel();
        }
       bindRequest = ApiClient.getInstance().wxOpenId(HkApplication.getInstance().getCurrentUserId(), openId, uniId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                // Closes the progress dialog that onLogin opened before binding.
                cancelDialog(progressDialog);
                if (bindRequest != null) {
                    bindRequest.cancel();
                    bindRequest = null;
                }

                if (error != null) {
                    showNetworkError(error);
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                cancelDialog(progressDialog);
                int state = result.optInt("state");
                // On state 0 the server's own msg is shown. Otherwise the state is mapped to a
                // local error message, and onError with null clears the request while skipping the
                // network error display.
                if (state == 0) {
                   String msg = result.optString("msg");
                    CustomToast.makeText(getHostActivityContext(), msg, 2000).show();
                } else {
                    String message = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), message, 2000).show();
                    onError(null);
                }
            }
        });
        ApiClient.addRequest(bindRequest);
    }

    /**
     * 活动回调
     */
    public interface DrawCashCallback{
        /**
         * Called when the right-hand header text is tapped.
         */
        void onManualClick();

    }
}
