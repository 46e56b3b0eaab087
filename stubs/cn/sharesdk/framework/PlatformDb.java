// Stand-in for ShareSDK's PlatformDb: the account a platform is authorised with.
package cn.sharesdk.framework;

public class PlatformDb {
    /**
     * Kept in memory only, unlike ShareSDK's PlatformDb, which keeps the account across restarts.
     */
    private String userId;
    private String userName;
    private String userIcon;
    private String token;
    private String tokenSecret;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    boolean isValid() {
        return userId != null && token != null;
    }

    void set(String userId, String userName, String userIcon, String token, String tokenSecret) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    void clear() {
        set(null, null, null, null, null);
    }
}
