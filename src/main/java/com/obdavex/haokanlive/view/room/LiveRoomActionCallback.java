/*
 * Lets a room view be told to free what it holds through release.
 */
package com.obdavex.haokanlive.view.room;

public interface LiveRoomActionCallback {
    void release();
}
