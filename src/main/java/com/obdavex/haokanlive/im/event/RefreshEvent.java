package com.obdavex.haokanlive.im.event;

import java.util.Observable;

/**
 * 刷新通知
 *
 * Tells its observers that the IM user's conversations were (re)loaded, e.g. after an IM login, so
 * the lists and the open chat should be shown again from the SDK.
 */
public class RefreshEvent extends Observable {

    /**
     * Volatile with the double check, so only one instance is built and every thread sees it fully
     * built.
     */
    private static volatile RefreshEvent instance;

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        if (instance == null) {
            synchronized (RefreshEvent.class) {
                if (instance == null) {
                    instance = new RefreshEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Notifies every observer, with no data.
     */
    public void onRefresh() {
        // Observers get null as the argument; setChanged is needed or nothing is sent.
        setChanged();
        notifyObservers();
    }
}
