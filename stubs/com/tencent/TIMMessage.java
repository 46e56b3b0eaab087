// Stand-in for the Tencent IM SDK's TIMMessage: a message made of elements. A new message belongs
// to no conversation until TIMConversation.sendMessage stores it; an incoming one is made by
// TIMManager.injectIncomingMessage.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final List<TIMElem> elems = new ArrayList<>();
    private final long uniqueId = NEXT_ID.incrementAndGet();
    private TIMConversation conversation;
    private String sender = "";
    private boolean self = true;
    private long timestamp = System.currentTimeMillis() / 1000;
    private TIMMessageStatus status = TIMMessageStatus.Sending;

    /**
     * Returns 0 when the element was added, 1 for a null element.
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    /**
     * The conversation holding the message, or null while it was never sent or received.
     */
    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    /**
     * True for a message the logged-in user sent, false for one received from another user.
     */
    public boolean isSelf() {
        return self;
    }

    /**
     * Seconds since the epoch at which the message was sent.
     */
    public long timestamp() {
        return timestamp;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public String getMsgId() {
        return Long.toString(uniqueId);
    }

    /**
     * Deletes the message from its conversation's store; it then reads as HasDeleted.
     */
    public boolean remove() {
        boolean removed = conversation != null && conversation.removeMessage(this);
        status = TIMMessageStatus.HasDeleted;
        return removed;
    }

    void attach(TIMConversation conversation, String sender, boolean self) {
        this.conversation = conversation;
        this.sender = sender == null ? "" : sender;
        this.self = self;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }
}
