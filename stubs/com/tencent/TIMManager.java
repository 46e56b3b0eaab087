// Stand-in for the Tencent IM SDK's TIMManager: the IM service entry point. No IM server is
// reached: login and logout always succeed for a non-empty identifier and signature, conversations
// and messages are kept in memory per logged-in user, a sent message is delivered to the registered
// message listeners, and only a test's call to injectIncomingMessage brings a message from another
// user. As the IM service calls the app's server back before a C2C message goes out, a C2C message
// is first offered over HTTP to the address set with setBeforeSendCallback, whose ErrorCode
// refuses it. Callbacks and deliveries run on the main thread, after the call returns.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_INITIALIZED = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;

    private static final TIMManager INSTANCE = new TIMManager();

    private Context context;
    private TIMLogLevel logLevel = TIMLogLevel.DEBUG;
    private boolean autoReport = true;
    private TIMGroupSettings groupSettings;
    private TIMUserStatusListener userStatusListener;
    private String loginUser;
    private long activitySeq;
    // Conversations of each user that has logged in here, by "type/peer".
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * The level is only stored here and nothing is logged, while the SDK filters its own logging
     * by it.
     */
    public void setLogLevel(TIMLogLevel level) {
        this.logLevel = level;
    }

    /**
     * Only a flag is stored here and nothing is ever reported, so the call has no effect.
     */
    public void disableAutoReport() {
        this.autoReport = false;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void initGroupSettings(TIMGroupSettings settings) {
        this.groupSettings = settings;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        this.userStatusListener = listener;
    }

    /**
     * Logs the user in (a different logged-in user is logged out first).
     */
    public void login(String identifier, String userSig, final TIMCallBack callback) {
        final int code;
        final String desc;
        if (context == null) {
            code = ERR_NOT_INITIALIZED;
            desc = "init was not called";
        } else if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            code = ERR_INVALID_PARAMETERS;
            desc = "identifier and userSig are required";
        } else {
            code = 0;
            desc = null;
            synchronized (this) {
                loginUser = identifier;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, desc);
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        synchronized (this) {
            loginUser = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * The logged-in user's identifier, or null.
     */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * The logged-in user's conversation with the peer, made on first use.
     */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String owner = loginUser == null ? "" : loginUser;
        Map<String, TIMConversation> own = conversationsOf(owner);
        String key = key(type, peer);
        TIMConversation conversation = own.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer == null ? "" : peer, owner);
            own.put(key, conversation);
        }
        return conversation;
    }

    /**
     * The logged-in user's conversations, the most recently active first.
     */
    public synchronized List<TIMConversation> getConversionList() {
        if (loginUser == null) {
            return new ArrayList<>();
        }
        List<TIMConversation> list = new ArrayList<>(conversationsOf(loginUser).values());
        Collections.sort(list, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                return Long.compare(b.getLastActivity(), a.getLastActivity());
            }
        });
        return list;
    }

    /**
     * Removes the conversation and its messages; false when there was none.
     */
    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        if (loginUser == null) {
            return false;
        }
        return conversationsOf(loginUser).remove(key(type, peer)) != null;
    }

    /**
     * For tests: a message from another user reaches the logged-in user. For C2C the peer is the
     * sender; for a group the peer is the group id, and the message is stored and delivered only
     * while the logged-in user is a member of the group.
     */
    public static void injectIncomingMessage(TIMConversationType type, String peer, String sender, TIMMessage message) {
        TIMManager manager = getInstance();
        String user = manager.getLoginUser();
        if (user == null) {
            throw new IllegalStateException("no IM user is logged in");
        }
        if (type == TIMConversationType.Group && !TIMGroupManager.getInstance().isMember(peer, user)) {
            return;
        }
        TIMConversation conversation = manager.getConversation(type, peer);
        message.attach(conversation, sender, false);
        message.setStatus(TIMMessageStatus.SendSucc);
        conversation.addMessage(message);
        final TIMMessage delivered = message;
        post(new Runnable() {
            @Override
            public void run() {
                getInstance().deliver(delivered);
            }
        });
    }

    /**
     * For tests: the logged-in user is logged in elsewhere, so this login ends and the user-status
     * listener is told.
     */
    public static void simulateForceOffline() {
        final TIMManager manager = getInstance();
        synchronized (manager) {
            if (manager.loginUser == null) {
                return;
            }
            manager.loginUser = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (manager.userStatusListener != null) {
                    manager.userStatusListener.onForceOffline();
                }
            }
        });
    }

    /**
     * The IM service's callback to the app's server after a group message is sent (the stand-in
     * API server registers one to act on the room commands, e.g. a gift).
     */
    public interface GroupMessageCallback {
        void afterSend(String groupId, String sender, TIMMessage message);
    }

    private static volatile GroupMessageCallback groupMessageCallback;

    public static void setGroupMessageCallback(GroupMessageCallback callback) {
        groupMessageCallback = callback;
    }

    static void afterGroupSend(String groupId, String sender, TIMMessage message) {
        GroupMessageCallback callback = groupMessageCallback;
        if (callback != null) {
            callback.afterSend(groupId, sender, message);
        }
    }

    private static volatile String beforeSendCallback;

    /**
     * The IM service's setting of the app server's address that it asks before a C2C message goes
     * out (the stand-in API server sets its own); null asks nobody.
     */
    public static void setBeforeSendCallback(String url) {
        beforeSendCallback = url;
    }

    /**
     * Asks the app's server (GET with from, to and the message's custom element data) whether the
     * C2C message may go; answers its ErrorCode, 0 (sent) when no address is set or none answers.
     */
    static int beforeSend(String from, String to, TIMMessage message) {
        String url = beforeSendCallback;
        if (url == null) {
            return 0;
        }
        String custom = "";
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMCustomElem) {
                custom = new String(((TIMCustomElem) message.getElement(i)).getData(), StandardCharsets.UTF_8);
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?from=" + encode(from) + "&to="
                    + encode(to) + "&custom=" + encode(custom)).openConnection();
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next()).optInt("ErrorCode");
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException | NoSuchElementException e) {
            return 0;
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    void deliver(TIMMessage message) {
        TIMConversation conversation = message.getConversation();
        String user = getLoginUser();
        if (conversation == null || user == null || !user.equals(conversation.getOwner())) {
            return;
        }
        if (conversation.getType() == TIMConversationType.Group
                && !TIMGroupManager.getInstance().isMember(conversation.getPeer(), user)) {
            return;
        }
        List<TIMMessage> batch = Collections.singletonList(message);
        for (Iterator<TIMMessageListener> it = messageListeners.iterator(); it.hasNext(); ) {
            if (it.next().onNewMessages(batch)) {
                break;
            }
        }
    }

    synchronized long nextActivity() {
        return ++activitySeq;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private Map<String, TIMConversation> conversationsOf(String owner) {
        Map<String, TIMConversation> own = conversations.get(owner);
        if (own == null) {
            own = new LinkedHashMap<>();
            conversations.put(owner, own);
        }
        return own;
    }

    private static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }
}
