/*
 * Compact ranking entry with uid, avatar and long ticket and diamond counts; optLong gives 0 for a
 * missing or unreadable count.
 */
package com.obdavex.haokanlive.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RankingUser implements Serializable {
    public String uid;
    public String avatar;
    public long ticket;
    public long diamond;

    public RankingUser() {

    }

    public RankingUser(JSONObject obj) {
        if (obj == null)
            return;

        uid = obj.optString("uid");
        avatar = obj.optString("avatar");
        ticket = obj.optLong("ticket");
        diamond = obj.optLong("diamond");
    }
}
