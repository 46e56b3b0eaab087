/*
 * Nearby user read from JSON; distance uses optDouble, which yields NaN rather than 0 when the key
 * is missing or not a number.
 */
package com.obdavex.haokanlive.model;

import org.json.JSONObject;

public class NearbyEntity {
    public String uid;
    public String avatar;
    public String nickname;
    public double distance;
    public String auth;
    public String vip;

    public NearbyEntity(JSONObject obj) {
        if (obj == null)
            return;

        uid = obj.optString("uid");
        avatar = obj.optString("avatar");
        nickname = obj.optString("nickname");
        distance = obj.optDouble("distance");
        auth = obj.optString("auth");
        vip = obj.optString("vip");
    }
}
