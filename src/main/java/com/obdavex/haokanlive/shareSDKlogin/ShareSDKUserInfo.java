package com.obdavex.haokanlive.shareSDKlogin;

/**
 * 第三方平台用户
 *
 * The account a user signed in with on a share platform.
 */
public class ShareSDKUserInfo {
    /** The platform's name, e.g. Wechat.NAME. */
    public String platform;
    /**
     * userId, userName and userIcon come from the platform's stored account. token is the same
     * value passed to onLogin.
     */
    public String userId;
    public String userName;
    public String userIcon;
    public String token;
}
