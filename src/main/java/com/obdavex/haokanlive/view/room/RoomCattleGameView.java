/*
 * BaseGameView subclass whose hooks do nothing: no setup, layout id 0, and multiplier models
 * ignored.
 */
package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.util.AttributeSet;

import com.obdavex.haokanlive.model.GameMultipleModel;

public class RoomCattleGameView extends BaseGameView {
    public RoomCattleGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initGameView() {

    }

    @Override
    protected int getGameLayout() {
        // Zero is returned as the layout id, so no game layout resource is named.
        return 0;
    }

    @Override
    protected void setGameMultiple(GameMultipleModel model) {

    }
}
