// Stand-in for the Tencent IM SDK's TIMConversation: a C2C or group conversation of the logged-in
// user, with its messages, unread count and draft kept in memory. Callbacks run on the main thread.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final String owner;
    // Oldest first.
    private final List<TIMMessage> messages = new ArrayList<>();
    private TIMMessageDraft draft;
    private long unreadCount;
    private long lastActivity;

    TIMConversation(TIMConversationType type, String peer, String owner) {
        this.type = type;
        this.peer = peer;
        this.owner = owner;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * The other user's identifier for a C2C conversation, the group id for a group conversation.
     */
    public String getPeer() {
        return peer;
    }

    /**
     * Stores the message as sent by the logged-in user, answers the callback, then delivers it to
     * the message listeners (for a group, only while the user is a member of it). Fails with 6014
     * when the conversation's user is not logged in, 10007 for a group the user has not joined,
     * 10017 while the user is silenced in it, and with the app server's ErrorCode when it refuses a
     * C2C message (TIMManager.beforeSend).
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        int code = 0;
        String desc = null;
        if (msg == null || msg.getElementCount() == 0) {
            code = TIMManager.ERR_INVALID_PARAMETERS;
            desc = "message has no element";
        } else if (user == null || !user.equals(owner)) {
            code = TIMManager.ERR_NOT_LOGGED_IN;
            desc = "not logged in";
        } else if (type == TIMConversationType.Group) {
            code = TIMGroupManager.getInstance().checkCanSend(peer, user);
            desc = code == 0 ? null : TIMGroupManager.describe(code);
        } else if (type != TIMConversationType.C2C) {
            code = TIMManager.ERR_INVALID_PARAMETERS;
            desc = "messages can only be sent to a C2C or group conversation";
        }

        if (msg != null) {
            // Stored even when the send fails, as a failed message the user can send again.
            TIMConversation previous = msg.getConversation();
            if (previous != null) {
                previous.removeMessage(msg);
            }
            msg.attach(this, owner, true);
            msg.setStatus(code == 0 ? TIMMessageStatus.Sending : TIMMessageStatus.SendFail);
            addMessage(msg);
        }
        if (code != 0) {
            final int errCode = code;
            final String errDesc = desc;
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(errCode, errDesc);
                    }
                }
            });
            return;
        }

        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                int refused = type == TIMConversationType.C2C ? TIMManager.beforeSend(owner, peer, msg) : 0;
                if (refused != 0) {
                    msg.setStatus(TIMMessageStatus.SendFail);
                    if (callback != null) {
                        callback.onError(refused, "refused by the app's server");
                    }
                    return;
                }
                msg.setStatus(TIMMessageStatus.SendSucc);
                if (callback != null) {
                    callback.onSuccess(msg);
                }
                manager.deliver(msg);
                if (type == TIMConversationType.Group) {
                    TIMManager.afterGroupSend(peer, owner, msg);
                }
            }
        });
    }

    /**
     * Answers up to count messages, newest first, that are older than lastMsg (the newest ones when
     * lastMsg is null).
     */
    public void getMessage(int count, final TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callback) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null || !user.equals(owner)) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                    }
                }
            });
            return;
        }

        int end;
        synchronized (this) {
            if (lastMsg == null) {
                end = messages.size();
            } else {
                end = messages.indexOf(lastMsg);
                if (end < 0) {
                    // The anchor is no longer stored: fall back to creation order.
                    end = 0;
                    while (end < messages.size() && messages.get(end).getMsgUniqueId() < lastMsg.getMsgUniqueId()) {
                        end++;
                    }
                }
            }
        }
        final List<TIMMessage> page = new ArrayList<>();
        synchronized (this) {
            for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                page.add(messages.get(i));
            }
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(page);
                }
            }
        });
    }

    public boolean hasDraft() {
        return draft != null && !draft.getElems().isEmpty();
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    /**
     * Keeps the draft on the conversation; null removes it.
     */
    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    /**
     * Marks every message of the conversation as read.
     */
    public synchronized void setReadMessage() {
        unreadCount = 0;
    }

    /**
     * Messages received from other users since the conversation was last marked read.
     */
    public synchronized long getUnreadMessageNum() {
        return unreadCount;
    }

    synchronized void addMessage(TIMMessage msg) {
        messages.add(msg);
        if (!msg.isSelf()) {
            unreadCount++;
        }
        lastActivity = TIMManager.getInstance().nextActivity();
    }

    synchronized boolean removeMessage(TIMMessage msg) {
        return messages.remove(msg);
    }

    synchronized long getLastActivity() {
        return lastActivity;
    }

    String getOwner() {
        return owner;
    }
}
