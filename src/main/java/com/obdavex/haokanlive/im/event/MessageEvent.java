package com.obdavex.haokanlive.im.event;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 新消息通知
 *
 * Tells its observers of each message that reaches the logged-in IM user from someone else, and of
 * the messages the chat screen posts itself through onNewMessage (a message being sent, or null
 * once a send has finished). Observers are called on the thread that delivers the message, which
 * for the IM SDK is the main thread.
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    /**
     * Volatile with the double check, so the constructor, and with it the listener registration,
     * runs only once.
     */
    private static volatile MessageEvent instance;

    private MessageEvent() {
        // Registered once, for the life of the process.
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * The first call is what starts listening for IM messages.
     */
    public static MessageEvent getInstance() {
        if (instance == null) {
            synchronized (MessageEvent.class) {
                if (instance == null) {
                    instance = new MessageEvent();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Null items are skipped.
        for (TIMMessage item : list) {
            // The chat screen already shows what this user sent, since it posts the message itself
            // when sending, so only messages from others are passed on here.
            if (item != null && !item.isSelf()) {
                onNewMessage(item);
            }
        }
        // Other listeners (the room manager) still get the messages.
        return false;
    }

    /**
     * Hands the message to every observer; null only asks them to refresh. A message that belongs
     * to no conversation (its send was refused at once, e.g. while logged out of IM) is not passed
     * on, since observers sort messages by their conversation; its failure reaches the sender
     * through the send callback.
     */
    public void onNewMessage(TIMMessage message) {
        // Null still goes through, as a refresh.
        if (message != null && message.getConversation() == null) {
            return;
        }
        // Without setChanged, Observable's notifyObservers does nothing.
        setChanged();
        notifyObservers(message);
    }
}
