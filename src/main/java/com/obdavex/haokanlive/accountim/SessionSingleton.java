/*
 * Gives access to one lazily created, process-wide instance through the holder idiom; it has no
 * state or behaviour beyond getInstance.
 */
package com.obdavex.haokanlive.accountim;

public class SessionSingleton {
    private static final String tag = SessionSingleton.class.getSimpleName();

    private SessionSingleton() {

    }

    private static class InstanceHolder {
        private static SessionSingleton INSTANCE = new SessionSingleton();
    }

    public static SessionSingleton getInstance() {
        return InstanceHolder.INSTANCE;
    }


}
