package com.obdavex.haokanlive.im.event;

import java.util.Observable;

/**
 * 好友关系链变更通知
 *
 * Observers receive a Notification naming what changed in the user's relations and the data that
 * goes with it.
 */
public class FriendshipEvent extends Observable {

    public enum NotifyType {
        /** Someone asked to become a friend. */
        ADD_REQ,
        /** Friend requests were read. */
        READ_MSG,
        /** A friend was added. */
        ADD
    }

    /**
     * What data holds depends on type; it may be null.
     */
    public static class Notification {
        public final NotifyType type;
        public final Object data;

        public Notification(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Volatile with the double check, so only one instance is built and every thread sees it fully
     * built.
     */
    private static volatile FriendshipEvent instance;

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        if (instance == null) {
            synchronized (FriendshipEvent.class) {
                if (instance == null) {
                    instance = new FriendshipEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Notifies every observer of a change.
     */
    public void notifyChange(NotifyType type, Object data) {
        // Without setChanged, Observable's notifyObservers does nothing.
        setChanged();
        notifyObservers(new Notification(type, data));
    }
}
