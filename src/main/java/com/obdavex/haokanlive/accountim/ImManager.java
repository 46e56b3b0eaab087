package com.obdavex.haokanlive.accountim;

import android.text.TextUtils;
import android.util.Log;

import com.obdavex.haokanlive.HkApplication;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 直播间 IM
 *
 * The IM group of the live or game room the user is in: joins it (logging into IM first when
 * needed), sends the room's text and custom (JSON command) messages to it, and relays the messages
 * others send there to the room screen, the RoomEventListener. One room at a time; all calls and
 * callbacks on the main thread.
 */
public class ImManager implements TIMMessageListener {

    private static final String TAG = ImManager.class.getSimpleName();

    /** IM error code for a call with bad parameters (here: no group id). */
    private static final int ERR_INVALID_PARAMETERS = 6017;
    /** IM error code for sending to a group the user is not in. */
    private static final int ERR_NOT_GROUP_MEMBER = 10007;

    /**
     * What a room screen hears from its IM group.
     *
     * The room screens name these callbacks differently, so each event has one name ImManager calls
     * (onJoinGroupResult, onNewMessage, onTextMessage, onCustomMessage, onMessageSendResult) and its
     * other names are reached through the default methods: a screen overrides whichever name it
     * uses.
     */
    public interface RoomEventListener {

        /**
         * The result of joining (or opening) the room's group: code 0 and the group id, or the
         * error code and its description.
         */
        void onJoinGroupResult(int code, String message);

        /**
         * A message another member sent to the group, with its number of elements; its text and
         * custom elements then arrive one by one.
         */
        default void onNewMessage(int elementCount, TIMMessage message) {
        }

        /**
         * A text element from the sender (their identifier).
         */
        default void onTextMessage(TIMElem elem, String sender) {
            onTextMessageReceived(elem, sender);
        }

        default void onTextMessageReceived(TIMElem elem, String sender) {
            onElemReceived(elem, sender);
        }

        default void onElemReceived(TIMElem elem, String sender) {
        }

        /**
         * A custom element (a JSON room command) from the sender.
         */
        default void onCustomMessage(TIMElem elem, String sender) {
            onCustomMessageReceived(elem, sender);
        }

        default void onCustomMessageReceived(TIMElem elem, String sender) {
            onCustomElemReceived(elem, sender);
        }

        default void onCustomElemReceived(TIMElem elem, String sender) {
        }

        /**
         * The result of sending a message to the group: 0, or the error code.
         */
        default void onMessageSendResult(int code, TIMMessage message) {
            if (code != 0) {
                onSendMessageError(code, message);
            }
        }

        default void onSendMessageError(int code, TIMMessage message) {
        }

        /**
         * The room's group was left for good (disconnect).
         */
        default void onDisconnected() {
        }
    }

    private static class InstanceHolder {
        private static final ImManager INSTANCE = new ImManager();
    }

    public static ImManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RoomEventListener listener;
    // The group of the room the user is in, or null.
    private String groupId;
    // The group being joined, or null; a join that is no longer wanted is not reported.
    private String joiningGroupId;

    private ImManager() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public void setRoomEventListener(RoomEventListener listener) {
        this.listener = listener;
    }

    /**
     * The same as setRoomEventListener.
     */
    public void setListener(RoomEventListener listener) {
        setRoomEventListener(listener);
    }

    /**
     * Opens a new group for a room this user hosts; its creator is in it. onJoinGroupResult gives
     * the new group's id.
     */
    public void connect() {
        enterGroup(newGroupName(), true);
    }

    /**
     * The same as connect: opens and joins a new group for the user's own room.
     */
    public void joinGroup() {
        connect();
    }

    /**
     * Joins the room's group (leaving the group of another room first); the result comes through
     * onJoinGroupResult.
     */
    public void joinGroup(final String id) {
        if (TextUtils.isEmpty(id)) {
            report(ERR_INVALID_PARAMETERS, "no group id");
            return;
        }
        enterGroup(id, false);
    }

    /**
     * Logs into IM if needed, then creates the group named name (create) or joins the group with
     * that id. Until the result, joiningGroupId holds name.
     */
    private void enterGroup(final String name, final boolean create) {
        if (groupId != null && !groupId.equals(name)) {
            leaveGroup(groupId);
        }
        joiningGroupId = name;
        final TIMValueCallBack<String> entered = new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                if (name.equals(joiningGroupId)) {
                    joiningGroupId = null;
                    Log.e(TAG, "enter group " + name + " failed: " + code + " " + desc);
                    report(code, desc);
                }
            }

            @Override
            public void onSuccess(String id) {
                if (!name.equals(joiningGroupId)) {
                    // Left again before the join finished.
                    TIMGroupManager.getInstance().quitGroup(id, null);
                    return;
                }
                joiningGroupId = null;
                groupId = id;
                report(0, id);
            }
        };
        ImLoginManager.getInstance().login(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (name.equals(joiningGroupId)) {
                    joiningGroupId = null;
                    report(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                if (!name.equals(joiningGroupId)) {
                    return;
                }
                if (create) {
                    TIMGroupManager.getInstance().createAVChatroomGroup(name, entered);
                    return;
                }
                TIMGroupManager.getInstance().applyJoinGroup(name, "", new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        entered.onError(code, desc);
                    }

                    @Override
                    public void onSuccess() {
                        entered.onSuccess(name);
                    }
                });
            }
        });
    }

    /**
     * Leaves the group; no more of its messages are relayed.
     */
    public void leaveGroup(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (id.equals(joiningGroupId)) {
            joiningGroupId = null;
        }
        if (id.equals(groupId)) {
            groupId = null;
        }
        TIMGroupManager.getInstance().quitGroup(id, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "quit group failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * The same as leaveGroup.
     */
    public void quitGroup(String id) {
        leaveGroup(id);
    }

    /**
     * Leaves the room's group, tells the listener, and lets it go.
     */
    public void disconnect() {
        if (joiningGroupId != null) {
            leaveGroup(joiningGroupId);
        }
        if (groupId != null) {
            leaveGroup(groupId);
        }
        RoomEventListener current = listener;
        release();
        if (current != null) {
            current.onDisconnected();
        }
    }

    /**
     * Lets the listener go: the room screen hears nothing more.
     */
    public void release() {
        listener = null;
    }

    /**
     * Sends the text to the room's group.
     */
    public void sendTextMessage(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        send(elem);
    }

    /**
     * The same as sendTextMessage.
     */
    public void sendText(String text) {
        sendTextMessage(text);
    }

    /**
     * Sends the JSON command to the room's group as a custom element.
     */
    public void sendCustomMessage(String json) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            elem.setData(json == null ? new byte[0] : json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        elem.setDesc("");
        send(elem);
    }

    /**
     * The same as sendCustomMessage.
     */
    public void sendCustom(String json) {
        sendCustomMessage(json);
    }

    private void send(TIMElem elem) {
        final TIMMessage message = new TIMMessage();
        message.addElement(elem);
        if (groupId == null) {
            if (listener != null) {
                listener.onMessageSendResult(ERR_NOT_GROUP_MEMBER, message);
            }
            return;
        }
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "send failed: " + code + " " + desc);
                if (listener != null) {
                    listener.onMessageSendResult(code, message);
                }
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                if (listener != null) {
                    listener.onMessageSendResult(0, sent);
                }
            }
        });
    }

    /**
     * Relays the messages others send to the room's group. The room screens show what the user
     * sends themselves, so the user's own messages are not relayed.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            if (listener == null || groupId == null) {
                return false;
            }
            TIMConversation conversation = message.getConversation();
            if (message.isSelf() || conversation == null
                    || conversation.getType() != TIMConversationType.Group
                    || !groupId.equals(conversation.getPeer())) {
                continue;
            }
            listener.onNewMessage(message.getElementCount(), message);
            for (int i = 0; i < message.getElementCount(); i++) {
                TIMElem elem = message.getElement(i);
                // The listener may have left the room while handling an element.
                if (elem == null || listener == null) {
                    continue;
                }
                if (elem.getType() == TIMElemType.Text) {
                    listener.onTextMessage(elem, message.getSender());
                } else if (elem.getType() == TIMElemType.Custom) {
                    listener.onCustomMessage(elem, message.getSender());
                }
            }
        }
        // Other listeners (the chat's MessageEvent) still get the messages.
        return false;
    }

    private void report(int code, String message) {
        if (listener != null) {
            listener.onJoinGroupResult(code, message);
        }
    }

    /**
     * A name for a new group of the user's own, unique to this moment.
     */
    private static String newGroupName() {
        return "room_" + HkApplication.getInstance().getCurrentUserId() + "_" + System.currentTimeMillis();
    }
}
