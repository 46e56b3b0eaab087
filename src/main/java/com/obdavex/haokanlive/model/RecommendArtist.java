/*
 * Recommended artist parsed from JSON; follow is kept as the string received, and a null object
 * leaves all five fields null.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

public class RecommendArtist {

    public String uid;
    public String avatar;
    public String nickname;
    public String follow;
    public String desc;

    public RecommendArtist() {
        super();
    }

    public RecommendArtist(JSONObject obj) {
        if (obj == null)
            return;

        uid = obj.optString("uid");
        avatar = obj.optString("avatar");
        nickname = obj.optString("nickname");
        desc = obj.optString("desc");
        follow = obj.optString("follow");
    }
}
