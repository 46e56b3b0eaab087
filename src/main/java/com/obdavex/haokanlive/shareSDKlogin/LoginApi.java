package com.obdavex.haokanlive.shareSDKlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 第三方登录
 *
 * Signs the user in with a share platform (setPlatform, e.g. Wechat.NAME) and hands the platform's
 * user information to the OnLoginListener on the main thread. A cancelled or failed sign-in is only
 * told with a toast.
 */
public class LoginApi implements PlatformActionListener {

    private String platform;
    private OnLoginListener loginListener;
    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Starts the sign-in: the platform's earlier authorisation is dropped, so the user signs in
     * afresh and the user information is read again.
     */
    public void login(Context context) {
        // The application context is kept for later toasts, so the listener never holds an
        // Activity. The given context is the fallback when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without a platform, login returns silently and shows no toast.
        if (platform == null) {
            return;
        }
        // The SDK is initialised before the platform is looked up.
        ShareSDK.initSDK(this.context);
        Platform plat = ShareSDK.getPlatform(platform);
        if (plat == null) {
            toast("不支持该登录方式");
            return;
        }
        // Dropping the stored authorisation makes showUser ask the user again, instead of reusing
        // the old token.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        // The platform's own app may be used to sign in.
        plat.SSOSetting(false);
        // Set before showUser, so the result of this sign-in reaches this object.
        plat.setPlatformActionListener(this);
        // Reports back through onComplete with ACTION_USER_INFOR, or through onError or onCancel.
        plat.showUser(null);
    }

    @Override
    public void onComplete(final Platform plat, int action, final HashMap<String, Object> res) {
        // Only the user-information result counts as a sign-in; other actions are ignored.
        if (action != Platform.ACTION_USER_INFOR) {
            return;
        }
        // Posted to the main looper, so the listener always runs on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, so clearing it in between drops the
                // result.
                if (loginListener == null) {
                    return;
                }
                PlatformDb db = plat.getDb();
                // onRegister runs only when onLogin accepts the sign-in. Its result is ignored.
                if (loginListener.onLogin(plat.getName(), res, db.getToken(), db.getTokenSecret())) {
                    ShareSDKUserInfo info = new ShareSDKUserInfo();
                    info.platform = plat.getName();
                    info.userId = db.getUserId();
                    info.userName = db.getUserName();
                    info.userIcon = db.getUserIcon();
                    info.token = db.getToken();
                    loginListener.onRegister(info);
                }
            }
        });
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
        // Errors of other actions are only logged.
        if (action == Platform.ACTION_USER_INFOR) {
            toast("授权失败");
        }
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // Cancelling any other action shows nothing.
        if (action == Platform.ACTION_USER_INFOR) {
            toast("授权已取消");
        }
    }

    private void toast(final String text) {
        // Toasts are skipped until login has stored a context.
        if (context == null) {
            return;
        }
        // Posted to the main looper, so the toast is shown from the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
