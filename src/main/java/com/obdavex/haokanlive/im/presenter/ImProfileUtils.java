/*
 * Static helpers that forward profile changes and lookups to the SDK's friendship manager
 * singleton. Results arrive only through the callback the caller passes.
 */
package com.obdavex.haokanlive.im.presenter;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * im 用户资料类
 */

public class ImProfileUtils {
    /**
     * 设置用户昵称
     * @param nickname
     */
    public static void setNickname(String nickname, TIMCallBack timCallBack){
        TIMFriendshipManager.getInstance().setNickName(nickname,timCallBack);
    }


    /**
     * 设置用户头像
     * @param faceUrl  用户头像url
     */
    public static void setFaceUrl(String faceUrl, TIMCallBack timCallBack){
        TIMFriendshipManager.getInstance().setFaceUrl(faceUrl,timCallBack);
    }

    /**
     * Fetches profiles for all the given user ids in one call and delivers them as a list to the
     * callback.
     */
    public static void getUserProfiles(List<String> list,TIMValueCallBack<List<TIMUserProfile>> timValueCallBack) {
        TIMFriendshipManager.getInstance().getUsersProfile(list,timValueCallBack);
    }


}
