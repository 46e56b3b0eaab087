package com.obdavex.haokanlive.im.event;

import java.util.Observable;

/**
 * 群关系链变更通知
 *
 * Observers receive a Notification naming what changed in the user's groups. ADD and UPDATE carry
 * the group's TIMGroupCacheInfo; DEL carries a String telling the user what happened.
 */
public class GroupEvent extends Observable {

    /**
     * The type tells observers what kind of object data is.
     */
    public enum NotifyType {
        /** The user joined a group. */
        ADD,
        /** The user left a group, or it was dismissed. */
        DEL,
        /** A group's information changed. */
        UPDATE
    }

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
    private static volatile GroupEvent instance;

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        if (instance == null) {
            synchronized (GroupEvent.class) {
                if (instance == null) {
                    instance = new GroupEvent();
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
