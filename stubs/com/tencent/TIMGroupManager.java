// Stand-in for the Tencent IM SDK's TIMGroupManager: group membership, member roles and silences,
// kept in memory. A host makes a room's group, and others can join only a group that exists. A
// user must have joined a group to send to it, to receive its messages and to manage its members.
// Callbacks run on the main thread.
package com.tencent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_NO_GROUP = 10010;
    static final int ERR_SILENCED = 10017;

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private static class Group {
        final Set<String> members = new HashSet<>();
        final Map<String, TIMGroupMemberRoleType> roles = new HashMap<>();
        // Wall-clock time (ms) until which a member may not speak.
        final Map<String, Long> silencedUntil = new HashMap<>();
    }

    private final Map<String, Group> groups = new HashMap<>();
    // How many groups createAVChatroomGroup has made; it numbers their ids.
    private int created;

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes a live-room group with a new id; its creator is its first member. The callback gets
     * the id.
     */
    public void createAVChatroomGroup(String groupName, final TIMValueCallBack<String> callback) {
        String user = TIMManager.getInstance().getLoginUser();
        final int code = user == null ? TIMManager.ERR_NOT_LOGGED_IN
                : groupName == null || groupName.isEmpty() ? TIMManager.ERR_INVALID_PARAMETERS : 0;
        final String groupId;
        synchronized (this) {
            groupId = code == 0 ? "@AV#" + (++created) : null;
            if (groupId != null) {
                group(groupId).members.add(user);
            }
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(groupId);
                } else {
                    callback.onError(code, describe(code));
                }
            }
        });
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        int code = checkCaller(groupId, user, false);
        if (code == 0) {
            synchronized (this) {
                group(groupId).members.add(user);
            }
        }
        answer(code, callback);
    }

    public void quitGroup(String groupId, TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        int code = checkCaller(groupId, user, true);
        if (code == 0) {
            synchronized (this) {
                group(groupId).members.remove(user);
            }
        }
        answer(code, callback);
    }

    public void modifyGroupMemberInfoSetRole(String groupId, String identifier, TIMGroupMemberRoleType role, TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        int code = checkCaller(groupId, user, true);
        if (code == 0 && (identifier == null || identifier.isEmpty() || role == null)) {
            code = TIMManager.ERR_INVALID_PARAMETERS;
        }
        if (code == 0) {
            synchronized (this) {
                group(groupId).roles.put(identifier, role);
            }
        }
        answer(code, callback);
    }

    /**
     * Silences the member for the given number of seconds; 0 lifts the silence.
     */
    public void modifyGroupMemberInfoSetSilence(String groupId, String identifier, long seconds, TIMCallBack callback) {
        String user = TIMManager.getInstance().getLoginUser();
        int code = checkCaller(groupId, user, true);
        if (code == 0 && (identifier == null || identifier.isEmpty() || seconds < 0)) {
            code = TIMManager.ERR_INVALID_PARAMETERS;
        }
        if (code == 0) {
            synchronized (this) {
                Group group = group(groupId);
                if (seconds == 0) {
                    group.silencedUntil.remove(identifier);
                } else {
                    group.silencedUntil.put(identifier, System.currentTimeMillis() + seconds * 1000);
                }
            }
        }
        answer(code, callback);
    }

    public void getSelfInfo(String groupId, final TIMValueCallBack<TIMGroupSelfInfo> callback) {
        String user = TIMManager.getInstance().getLoginUser();
        final int code = checkCaller(groupId, user, true);
        final TIMGroupSelfInfo info;
        if (code == 0) {
            synchronized (this) {
                TIMGroupMemberRoleType role = group(groupId).roles.get(user);
                info = new TIMGroupSelfInfo(role == null ? TIMGroupMemberRoleType.Normal : role);
            }
        } else {
            info = null;
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess(info);
                } else {
                    callback.onError(code, describe(code));
                }
            }
        });
    }

    /**
     * For the stand-in API server, which asks the IM service who is in a room's group: the
     * group's members.
     */
    public static java.util.List<String> membersOf(String groupId) {
        synchronized (INSTANCE) {
            Group group = INSTANCE.groups.get(groupId);
            return group == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<>(group.members);
        }
    }

    /**
     * For the stand-in API server: the group of a room whose host is not on this device, as that
     * host's createAVChatroomGroup made it.
     */
    public static void openRoomGroup(String groupId) {
        synchronized (INSTANCE) {
            INSTANCE.group(groupId);
        }
    }

    /** For tests: the IM service as new, with no group and no member. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.groups.clear();
        }
    }

    synchronized boolean isMember(String groupId, String user) {
        Group group = groups.get(groupId);
        return group != null && user != null && group.members.contains(user);
    }

    /**
     * 0 when the user may send to the group, else the error code.
     */
    synchronized int checkCanSend(String groupId, String user) {
        if (!isMember(groupId, user)) {
            return ERR_NOT_MEMBER;
        }
        Long until = groups.get(groupId).silencedUntil.get(user);
        if (until != null && until > System.currentTimeMillis()) {
            return ERR_SILENCED;
        }
        return 0;
    }

    static String describe(int code) {
        switch (code) {
            case TIMManager.ERR_NOT_LOGGED_IN:
                return "not logged in";
            case TIMManager.ERR_INVALID_PARAMETERS:
                return "invalid parameters";
            case ERR_NO_GROUP:
                return "group does not exist";
            case ERR_NOT_MEMBER:
                return "not a member of the group";
            case ERR_SILENCED:
                return "silenced in the group";
            default:
                return "error " + code;
        }
    }

    private synchronized int checkCaller(String groupId, String user, boolean mustBeMember) {
        if (user == null) {
            return TIMManager.ERR_NOT_LOGGED_IN;
        }
        if (groupId == null || groupId.isEmpty() || !groups.containsKey(groupId)) {
            return ERR_NO_GROUP;
        }
        if (mustBeMember && !isMember(groupId, user)) {
            return ERR_NOT_MEMBER;
        }
        return 0;
    }

    private Group group(String groupId) {
        Group group = groups.get(groupId);
        if (group == null) {
            group = new Group();
            groups.put(groupId, group);
        }
        return group;
    }

    private static void answer(final int code, final TIMCallBack callback) {
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, describe(code));
                }
            }
        });
    }
}
