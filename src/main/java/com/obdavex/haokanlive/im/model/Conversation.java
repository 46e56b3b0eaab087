package com.obdavex.haokanlive.im.model;

import android.text.TextUtils;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

/**
 * 会话
 *
 * One row of the conversation list: the IM conversation with its newest message and the peer's
 * name and avatar.
 */
public class Conversation {

    /**
     * The peer, type and unread count are always read from this, never copied.
     */
    private final TIMConversation conversation;
    private TIMMessage lastMessage;
    private String name;
    private String avatar;

    public Conversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * The peer's identifier (the group id for a group).
     */
    public String getIdentify() {
        return conversation.getPeer();
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    /**
     * Keeps the message as the newest one unless an even newer one is already kept.
     */
    public void setLastMessage(TIMMessage message) {
        // Null is ignored. With equal timestamps the later call wins, so a reload keeps the
        // message given last.
        if (message != null && (lastMessage == null || message.timestamp() >= lastMessage.timestamp())) {
            lastMessage = message;
        }
    }

    /**
     * Sets the name and avatar shown; an empty name shows the identifier.
     */
    public void setProfile(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        // A null or empty name falls back to the peer identifier.
        return TextUtils.isEmpty(name) ? getIdentify() : name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The newest message as one line, "" when there is none.
     */
    public String getLastMessage() {
        ChatMessage message = MessageFactory.getMessage(lastMessage);
        // When the newest message gives no ChatMessage, the line is empty.
        return message == null ? "" : message.getSummary();
    }

    /**
     * When the newest message was sent, in seconds since the epoch; 0 when there is none.
     */
    public long getTime() {
        // Seconds, like TIMMessage timestamps.
        return lastMessage == null ? 0 : lastMessage.timestamp();
    }

    public long getUnreadCount() {
        return conversation.getUnreadMessageNum();
    }

    /**
     * Whether the message belongs to this conversation.
     */
    public boolean contains(TIMMessage message) {
        TIMConversation other = message == null ? null : message.getConversation();
        // The type is compared too, so a user and a group that share an identifier stay apart.
        return other != null && other.getType() == getType() && getIdentify().equals(other.getPeer());
    }
}
