// Stand-in for ShareSDK's Platform: one share and sign-in service (QQ, Wechat, ...). No platform app
// or server is reached: share reports completion, while authorize and showUser report completion
// with the user a test set through ShareSDK.setTestUser and are cancelled otherwise. The listener
// is called on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    /**
     * What to share; the keys follow the setter names.
     */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        HashMap<String, Object> toMap() {
            return new HashMap<>(values);
        }
    }

    private final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public Context getContext() {
        return context;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /**
     * removeCookie is ignored here and only the stored account is cleared, whereas ShareSDK's
     * removeAccount also clears the platform's web cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /**
     * Whether sign-in may use the platform's installed app; the stand-in signs in the same way
     * either way.
     */
    public void SSOSetting(boolean disable) {
        this.ssoDisabled = disable;
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /**
     * Reports the signed-in user's information (signing in first when needed).
     */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (params == null) {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                } else {
                    l.onComplete(Platform.this, ACTION_SHARE, params.toMap());
                }
            }
        });
    }

    private void signIn(final int action) {
        final ShareSDK.TestUser user = ShareSDK.getTestUser(getName());
        if (user != null && !user.userId.equals(db.getUserId())) {
            db.set(user.userId, user.userName, user.userIcon, UUID.randomUUID().toString(), "");
        }
        final PlatformActionListener l = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (user == null) {
                    l.onCancel(Platform.this, action);
                } else {
                    l.onComplete(Platform.this, action, action == ACTION_USER_INFOR
                            ? new HashMap<>(user.userInfo) : new HashMap<String, Object>());
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
