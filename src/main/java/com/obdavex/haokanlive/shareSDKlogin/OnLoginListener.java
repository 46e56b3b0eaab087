package com.obdavex.haokanlive.shareSDKlogin;

import java.util.HashMap;

/**
 * 第三方登录回调
 */
public interface OnLoginListener {

    /**
     * The user signed in with the platform: res is the user information the platform reported
     * (e.g. "openid" and "unionid" for Wechat), token and secret the authorisation. Returns whether
     * the sign-in is accepted; only then is onRegister called.
     */
    boolean onLogin(String platform, HashMap<String, Object> res, String token, String secret);

    /**
     * The platform account of an accepted sign-in. Returns whether it was registered.
     */
    boolean onRegister(ShareSDKUserInfo info);
}
