/*
 * Abstract base for live room fragments, so shared room code can ask about the room, the anchor
 * and the current user and send IM messages without knowing the concrete screen. Subclasses must
 * supply the abstract getters and actions. The control hooks, such as seeking, camera, flashlight,
 * background music, mounts and beauty filter, do nothing here, and the other getters return "",
 * false or null unless overridden.
 */
package com.obdavex.haokanlive.fragment;

import android.widget.SeekBar;

import com.obdavex.haokanlive.model.MediaEntity;
import com.obdavex.haokanlive.model.RoomGift;
import com.obdavex.haokanlive.model.User;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.model.UserManagerModel;
import com.obdavex.haokanlive.model.UserRank;
import com.tencent.TIMElemType;

public abstract class LiveHkFragment extends HkFragment {
    public abstract boolean isGameRoom();

    public abstract String getShareUrl();

    public abstract String getAnchorTicket();

    public abstract boolean isLive();

    public abstract boolean isAnchor();

    public abstract String getFollowState();

    public abstract String getGroupId();

    public abstract String getAnchorId();

    public abstract User getCurrentUser();

    /**
     * The current user's role in the room: 1 for the anchor, 2 for a manager, 0 for anyone else.
     */
    public abstract int getUserRole();

    public abstract void setFollowState(String state);

    public abstract void sendImMessage(TIMElemType msgType, String content);

    public abstract UserInfo getUserInfo();

    public abstract void showFullScreenGift(RoomGift gift);

    public abstract void showUserInfo(UserRank userInfo);

    public abstract String getAnchorAvatar();

    public void insertMention(String userName) {
    }

    /**
     * An empty string means no bonus. Callers should not treat it as valid.
     */
    public String getMyBonus() {
        return "";
    }

    /**
     * The room's video id, used in share links; "" when the subclass does not give one.
     */
    public String getVideoId() {
        return "";
    }

    public String getShareTitle() {
        return "";
    }

    public String getRoomDescription() {
        return "";
    }

    public void showBalance(String balance) {
    }

    public void showGuardDialog() {
    }

    /**
     * Defaults to false whatever getUserRole returns, so a subclass that reports role 2 must also
     * override this to agree.
     */
    public boolean isManager() {
        return false;
    }

    public void onSeekStart(SeekBar seekBar) {
    }

    public void setPaused(boolean paused) {
    }

    public void switchCamera() {
    }

    public void onSeekStop(SeekBar seekBar) {
    }

    public void setMirror(boolean enable) {
    }

    public void setBgmPlaying(boolean enable) {
    }

    public void playBgm(MediaEntity mediaEntity) {
    }

    public void showGameHistory() {
    }

    public void playMount(String mount) {
    }

    public void setFlashlightOn(boolean enable) {
    }

    public void setBgmVolume(float volume) {
    }

    public void setBeautyFilter(boolean enabled, int[] levels) {
    }

    /**
     * Null unless a subclass overrides it, so callers must check before use.
     */
    public UserManagerModel getManagerModel() {
        return null;
    }
}
