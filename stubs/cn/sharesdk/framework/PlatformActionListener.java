// Stand-in for ShareSDK's PlatformActionListener: the outcome of a platform's authorize, showUser
// or share call (action is one of Platform's ACTION_* values).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
