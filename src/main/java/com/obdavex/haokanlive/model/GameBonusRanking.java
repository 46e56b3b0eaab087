/*
 * One game bonus ranking row, built either empty or from a JSONObject.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GameBonusRanking implements Serializable {
    public String uid;
    public String nickname;
    public String avatar;
    public String sex;//  1.男 2 女
    public String ticket;
    public int level;

    public GameBonusRanking() {
    }

    public GameBonusRanking(JSONObject json) {
        if (json != null) {
            this.uid = json.optString("uid");
            this.nickname = json.optString("nickname");
            this.avatar = json.optString("avatar");
            this.sex = json.optString("sex");
            this.ticket = json.optString("ticket");
            // optInt turns a missing or non-numeric level into 0, while the string fields become
            // empty; a null JSONObject leaves the strings null and level 0.
            this.level = json.optInt("level");
        }
    }
}
