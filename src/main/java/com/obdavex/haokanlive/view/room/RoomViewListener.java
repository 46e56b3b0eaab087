/*
 * Callbacks a room view fires as it starts and finishes showing or hiding.
 */
package com.obdavex.haokanlive.view.room;

import android.view.View;

/**
 * 房间操作View的回调接口
 */

public interface RoomViewListener {

    void onShowStart(View v);

    void onShown(View v);

    void onHideStart(View v);

    void onHidden(View v);
}
