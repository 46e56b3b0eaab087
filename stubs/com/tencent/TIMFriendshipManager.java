// Stand-in for the Tencent IM SDK's TIMFriendshipManager: user profiles and each user's black list,
// kept in memory. Every call needs a logged-in user; callbacks run on the main thread.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each call reads the logged-in user from TIMManager, changes or reads the per-user maps under
 * this instance's lock, and then posts the outcome through answer, which reports ERR_NOT_LOGGED_IN
 * when no one is logged in. Unlike the SDK, which talks to Tencent's IM servers, nothing leaves
 * the process, so profiles and black lists are seen only here and are lost when it ends.
 * getUsersProfile also stores an empty profile for each unknown identifier it is asked about.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final Map<String, Set<String>> blackLists = new HashMap<>();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void setNickName(String nickName, TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user != null) {
            synchronized (this) {
                profile(user).setNickName(nickName);
            }
        }
        answer(user, callback);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user != null) {
            synchronized (this) {
                profile(user).setFaceUrl(faceUrl);
            }
        }
        answer(user, callback);
    }

    /**
     * One profile per identifier; a user who never set a profile has an empty one.
     */
    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> callback) {
        String user = TIMManager.getInstance().getLoginUser();
        List<TIMUserProfile> result = new ArrayList<>();
        if (user != null && identifiers != null) {
            synchronized (this) {
                for (String id : identifiers) {
                    result.add(profile(id).copy());
                }
            }
        }
        answer(user, result, callback);
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        String user = TIMManager.getInstance().getLoginUser();
        List<TIMFriendResult> result = new ArrayList<>();
        if (user != null && identifiers != null) {
            synchronized (this) {
                Set<String> list = blackList(user);
                for (String id : identifiers) {
                    result.add(new TIMFriendResult(id, list.add(id) ? TIMFriendResult.STATUS_SUCC : TIMFriendResult.STATUS_UNCHANGED));
                }
            }
        }
        answer(user, result, callback);
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        String user = TIMManager.getInstance().getLoginUser();
        List<TIMFriendResult> result = new ArrayList<>();
        if (user != null && identifiers != null) {
            synchronized (this) {
                Set<String> list = blackList(user);
                for (String id : identifiers) {
                    result.add(new TIMFriendResult(id, list.remove(id) ? TIMFriendResult.STATUS_SUCC : TIMFriendResult.STATUS_UNCHANGED));
                }
            }
        }
        answer(user, result, callback);
    }

    public void getBlackList(TIMValueCallBack<List<String>> callback) {
        String user = TIMManager.getInstance().getLoginUser();
        List<String> result;
        synchronized (this) {
            result = user == null ? new ArrayList<String>() : new ArrayList<>(blackList(user));
        }
        answer(user, result, callback);
    }

    private TIMUserProfile profile(String identifier) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) {
            profile = new TIMUserProfile(identifier);
            profiles.put(identifier, profile);
        }
        return profile;
    }

    private Set<String> blackList(String user) {
        Set<String> list = blackLists.get(user);
        if (list == null) {
            list = new LinkedHashSet<>();
            blackLists.put(user, list);
        }
        return list;
    }

    private static void answer(final String user, final TIMCallBack callback) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (user == null) {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    private static <T> void answer(final String user, final T value, final TIMValueCallBack<T> callback) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (user == null) {
                    callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    callback.onSuccess(value);
                }
            }
        });
    }
}
