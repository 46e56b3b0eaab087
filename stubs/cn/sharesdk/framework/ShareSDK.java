// Stand-in for ShareSDK's ShareSDK class: the entry point that hands out the share and sign-in
// platforms by name. No platform app or server is reached (see Platform). Which user a platform
// signs in is set by a test with setTestUser; without one, sign-in is cancelled.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    static final class TestUser {
        final String userId;
        final String userName;
        final String userIcon;
        final HashMap<String, Object> userInfo;

        TestUser(String userId, String userName, String userIcon, HashMap<String, Object> userInfo) {
            this.userId = userId;
            this.userName = userName;
            this.userIcon = userIcon;
            this.userInfo = userInfo == null ? new HashMap<String, Object>() : new HashMap<>(userInfo);
        }
    }

    private static Context context;
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();
    private static final Map<String, TestUser> TEST_USERS = new HashMap<>();

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        PLATFORMS.clear();
    }

    /**
     * The platform of that name (QQ.NAME, Wechat.NAME, ...), or null for an unknown name.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = create(name);
            if (platform != null) {
                PLATFORMS.put(name, platform);
            }
        }
        return platform;
    }

    /**
     * For tests: the user the platform signs in from now on (userInfo is what showUser reports,
     * e.g. "openid" and "unionid" for Wechat). A null userId removes the user again, so sign-in is
     * cancelled.
     */
    public static synchronized void setTestUser(String platformName, String userId, String userName, String userIcon,
                                                HashMap<String, Object> userInfo) {
        if (userId == null) {
            TEST_USERS.remove(platformName);
        } else {
            TEST_USERS.put(platformName, new TestUser(userId, userName, userIcon, userInfo));
        }
    }

    static synchronized TestUser getTestUser(String platformName) {
        return TEST_USERS.get(platformName);
    }

    private static Platform create(String name) {
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(context);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        }
        return null;
    }
}
