/*
 * Daily ranking row parsed from JSON; ticket and diamond are longs that fall back to 0 when
 * missing or unreadable.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RankingDayInfo implements Serializable {
    public String uid;
    public String nickname;
    public String avatar;
    public long ticket;
    public long diamond;
    /**
     * Not read from JSON; it stays 0 unless assigned.
     */
    public int position;
    public String auth;//0:普通用户,1:主播,2:经纪人

    public RankingDayInfo() {

    }

    public RankingDayInfo(JSONObject obj) {
        if (obj == null)
            return;

        uid = obj.optString("uid");
        nickname = obj.optString("nickname");
        avatar = obj.optString("avatar");
        ticket = obj.optLong("ticket");
        auth = obj.optString("auth");
        diamond = obj.optLong("diamond",0);
    }
}
