/*
 * Base for live-room dialogs. It declares the room-event callbacks a concrete dialog must
 * implement, sends onShow on to release(), and offers a one-second rate limit for repeated user
 * actions.
 */
package com.obdavex.haokanlive.view.room;

import android.app.Dialog;
import android.content.Context;

import com.obdavex.haokanlive.fragment.LiveHkFragment;
import com.obdavex.haokanlive.model.ChatEntity;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.model.RoomSystemMsg;
import com.obdavex.haokanlive.model.User;

public abstract class RoomDialog extends Dialog implements LiveRoomActionCallback {

    /**
     * Time in ms of the last action throttle allowed; 0 means none yet.
     */
    private long lastActionTime;

    public RoomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * By default the text is ignored; LiveRoomDialog inserts it into its input view.
     */
    public void onInputText(String text){}

    /**
     * Called by the fragment after show() and on resume; resets the room views (see release()).
     */
    public void onShow() {
        release();
    }

    /**
     * 距上次放行不足一秒时返回false，用于限制操作频率
     */
    protected boolean throttle() {
        // The first call always passes and records the time. Later calls pass only once 1000 ms
        // have gone by, and only a pass moves the timestamp. After a pass at 10000, a call at
        // 10600 is refused and one at 11000 passes and becomes the new base.
        boolean sent = true;
        if (0L == lastActionTime) {
            lastActionTime = System.currentTimeMillis();
        } else {
            long current = System.currentTimeMillis();
            if (current >= lastActionTime + 1000L) {
                lastActionTime = current;
            } else {
                sent = false;
            }
        }
        return sent;
    }

    public abstract void sendHeart();

    public abstract void onWatchCountChanged(int diff);

    public abstract void setFragment(LiveHkFragment fragment);

    public abstract void addChatMessage(ChatEntity entity);

    public abstract void showGift(RoomGift gift);

    public abstract void onUserEnter(RoomSystemMsg enter);

    public abstract void setHostUser(User userInfo);

    public abstract void showBanner(String link, int dur, String img, String slink);

    public abstract void onKanpiaoChanged(int p);

    public abstract void onUserLeave(RoomSystemMsg userLeave);


}
