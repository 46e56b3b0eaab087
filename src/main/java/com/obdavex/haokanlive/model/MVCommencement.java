/*
 * A comment entry parsed from JSON; star uses optInt, so a missing or non-numeric value gives 0. A
 * null object leaves every field at its default.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

public class MVCommencement {

    public String uid;
    public String nickname;
    public String avatar;
    public String time;
    public String comment;
    public int star;

    public MVCommencement() {
        super();
    }

    public MVCommencement(JSONObject obj) {
        if (obj == null)
            return;

        uid = obj.optString("uid");
        nickname = obj.optString("nickname");
        avatar = obj.optString("avatar");
        time = obj.optString("time");
        comment = obj.optString("comment");
        star = obj.optInt("star");
    }
}
