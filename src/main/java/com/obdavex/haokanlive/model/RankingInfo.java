/*
 * Ranking row with a user's profile, ticket count and mentor fields, all read from JSON as
 * strings; position is never read and stays 0 unless assigned.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RankingInfo implements Serializable {
    public String uid;
    public String nickname;
    public String avatar;
    public String sex;
    public String ticket;
    public String mentor_uid;
    public String mentor_nickname;
    public String mentor_avatar;
    public int position;

    /**
     * A null object leaves every field null and position 0. With no no-argument constructor, this
     * is the only way to create one.
     */
    public RankingInfo(JSONObject obj) {
        if (obj == null)
            return;

        uid = obj.optString("uid");
        nickname = obj.optString("nickname");
        avatar = obj.optString("avatar");
        sex = obj.optString("sex");
        ticket = obj.optString("ticket");
        mentor_uid = obj.optString("mentor_uid");
        mentor_nickname = obj.optString("mentor_nickname");
        mentor_avatar = obj.optString("mentor_avatar");
    }
}
