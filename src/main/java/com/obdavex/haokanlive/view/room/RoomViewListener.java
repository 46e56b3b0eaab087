package com.obdavex.haokanlive.view.room;

import android.view.View;

/**
 * 房间操作View的回调接口
 */

public interface RoomViewListener {

    void onPrimaryClick(View v);

    void onSecondaryClick(View v);

    void onTertiaryClick(View v);

    void onQuaternaryClick(View v);
}
